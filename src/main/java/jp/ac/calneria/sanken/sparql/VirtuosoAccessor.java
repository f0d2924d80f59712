/*
 * Sends a SPARQL query to a Virtuoso endpoint as a URL-encoded query-string parameter and parses
 * the JSON reply into a Jena ResultSet, using the endpoint address and character encoding held in
 * the inherited setting field.
 */
package jp.ac.calneria.sanken.sparql;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Virtuosoは、HTTP通信時にURLエンコードを行う
 * 
 */
public class VirtuosoAccessor extends CustomSparqlAccessor {

	public VirtuosoAccessor(EndpointSettings endpoint) {
		super(endpoint);
	}

	public VirtuosoAccessor(EndpointSettings endpoint,
			SparqlQueryListener queryListener) {
		super(endpoint, queryListener);
	}

	@Override
	protected ResultSet customQuery(String query) throws Exception {

		// An encoding name the JDK does not support makes encode throw, failing the whole query;
		// format and output both request SPARQL JSON so fromJSON below can read the reply.
		URL url = new URL(setting.getEndpoint() + "?query="
				+ URLEncoder.encode(query, setting.getEncoding())
				+ "&format=application%2fsparql%2dresults%2bjson&output=json");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("Accept-Language", "ja");

		conn.setRequestProperty("Referer", setting.getEndpoint());
		conn.setRequestProperty("Content-type",
				"application/x-www-form-urlencoded'");
		conn.setRequestProperty("Accept",
				"application/sparql-results+json");

		conn.setDoOutput(true);

		// Read result data
		InputStream is = getStream(conn.getInputStream());
		ResultSet ret = ResultSetFactory.fromJSON(is);
		is.close();
		conn.disconnect();
		return ret;
	}
}
