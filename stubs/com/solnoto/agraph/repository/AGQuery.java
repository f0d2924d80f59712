/*
 * STAND-IN for a type of the AllegroGraph Java client, which is not served with these names and
 * APIs: only what this program's files call is here.
 */
package com.solnoto.agraph.repository;

import com.solnoto.agraph.http.handler.AGBQRHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.impl.AbstractOperation;

/**
 * A query or update of a connection. evaluate sends it to the repository in an HTTP POST, the
 * text in the form parameter "query", with the catalog's user and password; a status other than
 * 200 is a QueryEvaluationException.
 */
public class AGQuery extends AbstractOperation {
	protected final AGRepositoryConnection con;
	protected final QueryLanguage ql;
	protected final String queryString;
	protected final String baseURI;

	public AGQuery(AGRepositoryConnection con, QueryLanguage ql, String queryString, String baseURI) {
		this.con = con;
		this.ql = ql;
		this.queryString = queryString;
		this.baseURI = baseURI;
	}

	/**
	 * Sends the query and hands the answer to the handler.
	 */
	public void evaluate(AGBQRHandler handler) throws QueryEvaluationException {
		// The query language and base URI given to the constructor are never sent, unlike the
		// AllegroGraph client, which sends the query language with the request.
		AGRepository repository = con.getRepository();
		AGCatalog catalog = repository.getCatalog();
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(repository.getRepositoryURL()).openConnection();
			if (catalog.getUser() != null && !catalog.getUser().isEmpty()) {
				String login = catalog.getUser() + ":" + catalog.getPassword();
				http.setRequestProperty("Authorization", "Basic "
						+ Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
			}
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(("query=" + URLEncoder.encode(queryString, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				try (InputStream error = http.getErrorStream()) {
					throw new QueryEvaluationException(http.getResponseCode() + ": "
							+ (error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8)));
				}
			}
			try (InputStream in = http.getInputStream()) {
				handler.parse(in);
			}
		} catch (IOException e) {
			throw new QueryEvaluationException(e);
		}
	}
}
