/*
 * Base for version descriptors; subclasses give a version string and a yyyyMMdd date string, which
 * getDate parses.
 */
package jp.ac.calneria.sanken;

import com.ibm.icu.text.SimpleDateFormat;

import java.text.ParseException;
import java.util.Date;

public abstract class Version {
	public abstract String getVersion();

	public final Date getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			return sdf.parse(getDateString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A date string that fails to parse prints its trace and yields null.
		return null;
	}

	protected abstract String getDateString();

}
