/*
 * Supplies the GUI's version string and date string by overriding the two hooks of Version.
 */
package jp.ac.calneria.sanken.sparql.gui;

import jp.ac.calneria.sanken.Version;

public class GUIVersion extends Version {

	@Override
	public String getVersion() {
		return "1.1.0";
	}

	@Override
	protected String getDateString() {
		return "20131010";
	}

}
