/*
 * Sends a SPARQL query to a WordNet endpoint by writing the encoded query parameter to the
 * connection body and parses the JSON reply into a Jena ResultSet.
 */
package jp.ac.calneria.sanken.sparql;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WordnetAccessor extends CustomSparqlAccessor {

	public WordnetAccessor(EndpointSettings endpoint) {
		super(endpoint);
	}

	public WordnetAccessor(EndpointSettings endpoint,
			SparqlQueryListener queryListener) {
		super(endpoint, queryListener);
	}

	@Override
	protected ResultSet customQuery(String query) throws Exception {

		URL url = new URL(setting.getEndpoint());
		// format=json matches the fromJSON parser used below.
		String param = "query=" + URLEncoder.encode(query, setting.getEncoding())
				+ "&format=json";

		System.out.println("param:" + param);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("Accept-Language", "ja");
		conn.setRequestProperty("Referer", setting.getEndpoint());
		conn.setDoOutput(true);
		OutputStream os  = conn.getOutputStream();
		PrintStream ps = new PrintStream(os);
		ps.print(param);
		// Closing the print stream completes the request body, which must be done before
		// getInputStream is called to fetch the response.
		ps.close();
		// Read result data
		ResultSet ret = ResultSetFactory.fromJSON(conn.getInputStream());
		conn.disconnect();
		return ret;
	}
}
