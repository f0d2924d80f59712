/*
 * Posts a SPARQL query as form parameter q to a Wikipedia-ontology endpoint and parses the XML
 * reply into a Jena ResultSet. The overridden hooks leave LIMIT and OFFSET clauses out of the
 * query text and express the limit as a request parameter instead.
 */
package jp.ac.calneria.sanken.sparql;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WikipediaontologyAccessor extends CustomSparqlAccessor {

	public WikipediaontologyAccessor(EndpointSettings endpoint) {
		super(endpoint);
	}

	public WikipediaontologyAccessor(EndpointSettings endpoint,
			SparqlQueryListener queryListener) {
		super(endpoint, queryListener);
	}

	@Override
	protected ResultSet customQuery(String query) throws Exception {

		URL url = new URL(setting.getEndpoint());
		String param = "q=" + URLEncoder.encode(query, setting.getEncoding())
				+ "&type=xml&LIMIT=100";

		System.out.println("param:" + param);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Accept-Language", "ja");
		conn.setRequestProperty("Referer", setting.getEndpoint());
		conn.setDoOutput(true);
		// Write for post data
		DataOutputStream os = new DataOutputStream(conn.getOutputStream());
		// writeBytes keeps only the low byte of each char, which is enough here because URLEncoder
		// output is ASCII.
		os.writeBytes(param);

		os.flush();
		os.close();

		// Read result data
		String contents = getStreamContents(conn.getInputStream());
		return ResultSetFactory.fromXML(contents);
	}

	@Override
	protected String getQueryLimit(int limit) {

		return "";
	}

	@Override
	protected String getQueryOffset(int offset) {

		return "";
	}

	@Override
	protected String getParamLimit(int limit) {
		// Asks for one more row than requested, e.g. a limit of 20 gives "&LIMIT=21".
		return "&LIMIT=" + (limit + 1);
	}
}
