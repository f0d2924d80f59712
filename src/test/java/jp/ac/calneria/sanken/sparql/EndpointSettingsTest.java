/*
 * Checks that EndpointSettings keep their values through outputXML and inputXML, and that the
 * shared EndpointSettingsManager.instance hands out settings and reports changes. The manager test
 * first empties that shared instance and clears its flag, because the instance lives across tests.
 */
package jp.ac.calneria.sanken.sparql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class EndpointSettingsTest {

	@Test
	public void settingsSurviveTheirXmlAndGarbageReadsAsNull() {
		EndpointSettings setting = new EndpointSettings();
		setting.setEndpoint("http://localhost/x");
		setting.setEditable(true);
		setting.setResultType(3);
		// The namespaces are one string with spaces and a newline around the two URIs, and the
		// read-back list expects exactly two trimmed entries.
		setting.setNamespaces("http://a.example/ \n http://b.example/");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The second, untouched setting shows which defaults survive the trip: the query key reads
		// back as "query" and the namespace list as empty rather than null.
		EndpointSettings.outputXML(out, new EndpointSettings[] { setting, new EndpointSettings() });
		EndpointSettings[] read = EndpointSettings.inputXML(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(2, read.length);
		assertEquals("http://localhost/x", read[0].getEndpoint());
		assertTrue(read[0].isEditable());
		assertEquals(3, read[0].getResultType());
		assertEquals(Arrays.asList("http://a.example/", "http://b.example/"), read[0].getNamespaceList());
		assertEquals("query", read[1].getQueryKey());
		assertEquals(0, read[1].getNamespaceList().size());
		// Input that is not XML gives null instead of an exception, so callers must check for
		// null.
		assertNull(EndpointSettings.inputXML(new ByteArrayInputStream("not xml".getBytes())));
	}

	@Test
	public void managerRegistersDefaultsAndTellsChanges() {
		EndpointSettingsManager manager = EndpointSettingsManager.instance;
		// Clearing the settings and the changed flag first keeps settings from earlier tests out
		// of the count of one at the end.
		manager.setSettings(new EndpointSettings[0]);
		manager.resetChanged();
		EndpointSettings setting = manager.getSetting("http://localhost/new");
		// Asking twice for one URL must give the same object, so only one setting gets registered.
		assertSame(setting, manager.getSetting("http://localhost/new"));
		assertEquals("query", setting.getQueryKey());
		assertEquals("UTF-8", setting.getEncoding());
		assertEquals(0, setting.getResultType());
		assertTrue(manager.isChanged());
		manager.resetChanged();
		assertFalse(manager.isChanged());
		// A setter on a setting the manager handed out must alone mark the manager changed, with
		// no call on the manager itself.
		setting.setQueryKey("q");
		assertTrue(manager.isChanged());
		assertEquals(1, manager.getSettings().length);
	}
}
