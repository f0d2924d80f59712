/*
 * Reads an AllegroGraph repository over HTTP. customQuery builds a GET URL from the setting's
 * endpoint and encoding, asks for JSON results and parses them into a Jena ResultSet. It always
 * uses the key "query" and ignores the setting's query key, option and result type.
 */
package jp.ac.calneria.sanken.sparql;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 編集可能なAllegroGraphリポジトリを読むクラスです。<BR>
 * The repository is read through its SPARQL endpoint (the setting's endpoint URL) with a GET that
 * asks for JSON results. It is written through
 * {@link jp.ac.calneria.sanken.sparql.edit.AllegroEditor}.
 */
public class AllegroAccessor extends CustomSparqlAccessor {

	public AllegroAccessor(EndpointSettings endpoint) {
		super(endpoint);
	}

	public AllegroAccessor(EndpointSettings endpoint, SparqlQueryListener queryListener) {
		super(endpoint, queryListener);
	}

	@Override
	protected ResultSet customQuery(String query) throws Exception {
		// The query is URL-encoded in the setting's encoding. For example, in UTF-8 a space
		// becomes "+" and "?" becomes "%3F". An unknown charset name throws here.
		URL url = new URL(setting.getEndpoint() + "?query="
				+ URLEncoder.encode(query, setting.getEncoding()));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("Accept", "application/sparql-results+json");
		// The answer goes through getStream before disconnect, so parsing does not depend on the
		// connection staying open.
		ResultSet ret = ResultSetFactory.fromJSON(getStream(conn.getInputStream()));
		conn.disconnect();
		return ret;
	}
}
