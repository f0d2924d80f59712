/*
 * Sends SPARQL queries to the configured endpoint as an HTTP POST and parses the JSON reply into a
 * Jena result set, keeping limit and offset out of the query text.
 */
package jp.ac.calneria.sanken.sparql;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LodacAccessor extends CustomSparqlAccessor {

	public LodacAccessor(EndpointSettings endpoint) {
		super(endpoint);
	}

	public LodacAccessor(EndpointSettings endpoint,
			SparqlQueryListener queryListener) {
		super(endpoint, queryListener);
	}

	@Override
	protected ResultSet customQuery(String query) throws Exception {
		URL url = new URL(setting.getEndpoint());
		// The query is URL-encoded with the setting's encoding, and format=json asks for a reply
		// the JSON parser below can read.
		String param = "query=" + URLEncoder.encode(query, setting.getEncoding())
				+ "&format=json";
		System.out.println("param:" + param);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("Accept-Language", "ja");
		conn.setRequestProperty("Referer", setting.getEndpoint());
		// Enabling output lets the body be written and makes the request a POST.
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		PrintStream ps = new PrintStream(os);
		ps.print(param);
		// Closing the stream finishes the body before the response is read.
		ps.close();

		ResultSet ret = ResultSetFactory.fromJSON(conn.getInputStream());
		conn.disconnect();

		return ret;
	}

	// Limit and offset are not written into the query text.
	@Override
	protected String getQueryLimit(int limit) {
		return "";
	}

	@Override
	protected String getQueryOffset(int offset) {
		return "";
	}

	// The limit is sent as a request parameter, asking for one row more.
	@Override
	protected String getParamLimit(int limit) {
		// For a limit of 10 this yields "&LIMIT=11".
		return "&LIMIT=" + (limit + 1);
	}

}
