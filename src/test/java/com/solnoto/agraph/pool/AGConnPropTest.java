/*
 * Checks that Session.valueOfCaseInsensitive matches names in any case and returns the given
 * default for an unknown name.
 */
package com.solnoto.agraph.pool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AGConnPropTest {

	@Test
	public void sessionNamesMatchWhateverTheirCase() {
		assertEquals(AGConnProp.Session.SHARED, AGConnProp.Session.valueOfCaseInsensitive("shared", null));
		assertEquals(AGConnProp.Session.DEDICATED, AGConnProp.Session.valueOfCaseInsensitive("Dedicated", null));
		assertEquals(AGConnProp.Session.TX, AGConnProp.Session.valueOfCaseInsensitive("unknown", AGConnProp.Session.TX));
	}
}
