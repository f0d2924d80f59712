/*
 * STAND-IN, not a part of the program: a small SPARQL endpoint over RDF files held in memory. It
 * stands in for every server the program talks to (the public SPARQL endpoints, and the
 * AllegroGraph server that the Edit tab writes to), so that the program can be run and tested on
 * this machine.
 */
package standin;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.DatasetFactory;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QueryParseException;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.sparql.algebra.Table;
import com.hp.hpl.jena.sparql.algebra.TableFactory;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.sse.writers.WriterTable;
import com.hp.hpl.jena.update.UpdateAction;
import com.hp.hpl.jena.update.UpdateFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.jena.atlas.io.IndentedWriter;
import org.apache.jena.riot.RDFDataMgr;

/**
 * Answers on every path. The query is read from the parameter "query" or "q", in the URL or in a
 * form body. A text that parses as a SPARQL Update is applied to the data and answered "true";
 * any other text is run as a SELECT query. The answer's format is taken from the parameter
 * "format", "output" or "type" (json, xml, tsv, sse or a results MIME type), else from the Accept
 * header, else XML. A "LIMIT" parameter caps the rows.
 */
public class SparqlStandInServer {
	private static final String[][] FORMATS = { { "json", "json" }, { "xml", "xml" },
			{ "tsv", "tsv" }, { "tab-separated", "tsv" }, { "sse", "sse" } };

	private final Dataset dataset = DatasetFactory.createMem();
	private final HttpServer server;

	/**
	 * Loads the files and starts answering on localhost.
	 *
	 * @param port  the port; 0 takes a free one
	 * @param files RDF files, in any syntax Jena reads by their extension
	 */
	public SparqlStandInServer(int port, String... files) throws IOException {
		for (String file : files) {
			RDFDataMgr.read(dataset.getDefaultModel(), file);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		readParams(exchange.getRequestURI().getRawQuery(), params);
		readParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String text = params.containsKey("query") ? params.get("query") : params.get("q");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int status = 200;
		String type;
		try {
			type = answer(text, params, exchange.getRequestHeaders().getFirst("Accept"), out);
		} catch (RuntimeException e) {
			status = 400;
			type = "text/plain";
			out.reset();
			out.writeBytes(String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, out.size());
		exchange.getResponseBody().write(out.toByteArray());
		exchange.close();
	}

	private static void readParams(String encoded, Map<String, String> params) throws IOException {
		if (encoded == null) {
			return;
		}
		for (String pair : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
	}

	/**
	 * Applies an update or runs a query, and writes the answer.
	 *
	 * @return the answer's MIME type
	 */
	private String answer(String text, Map<String, String> params, String accept,
			ByteArrayOutputStream out) {
		if (text == null) {
			throw new IllegalArgumentException("no query or q parameter");
		}
		synchronized (dataset) {
			try {
				UpdateAction.execute(UpdateFactory.create(text), dataset);
				out.writeBytes("true".getBytes(StandardCharsets.UTF_8));
				return "text/plain";
			} catch (QueryParseException notAnUpdate) {
				// run it as a query below
			}
			Query query = QueryFactory.create(text);
			if (params.containsKey("LIMIT")) {
				long cap = Long.parseLong(params.get("LIMIT"));
				if (!query.hasLimit() || query.getLimit() > cap) {
					query.setLimit(cap);
				}
			}
			try (QueryExecution execution = QueryExecutionFactory.create(query, dataset)) {
				// Only SELECT is answered. An ASK, CONSTRUCT or DESCRIBE query makes execSelect
				// throw, and handle turns that into a 400 plain-text reply, whereas a SPARQL
				// endpoint answers those query forms.
				ResultSet rs = execution.execSelect();
				String format = format(params.get("format"), params.get("output"), params.get("type"), accept);
				if (format.equals("json")) {
					ResultSetFormatter.outputAsJSON(out, rs);
					return "application/sparql-results+json";
				} else if (format.equals("tsv")) {
					ResultSetFormatter.outputAsTSV(out, rs);
					return "text/tab-separated-values";
				} else if (format.equals("sse")) {
					// ARQ writes no SSE result set itself, so its table writer is used
					Table table = TableFactory.create(Var.varList(rs.getResultVars()));
					while (rs.hasNext()) {
						table.addBinding(rs.nextBinding());
					}
					IndentedWriter writer = new IndentedWriter(out);
					WriterTable.output(writer, table, null);
					writer.flush();
					return "text/plain";
				}
				ResultSetFormatter.outputAsXML(out, rs);
				return "application/sparql-results+xml";
			}
		}
	}

	/**
	 * The first of the values that names a format gives it; XML when none does.
	 */
	private static String format(String... values) {
		for (String value : values) {
			for (String[] format : FORMATS) {
				if (value != null && value.contains(format[0])) {
					return format[1];
				}
			}
		}
		return "xml";
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.out.println("usage: SparqlStandInServer port rdfFile [rdfFile ...]");
			return;
		}
		SparqlStandInServer server = new SparqlStandInServer(Integer.parseInt(args[0]),
				Arrays.copyOfRange(args, 1, args.length));
		System.out.println("SPARQL stand-in: http://localhost:" + server.getPort() + "/ (any path)");
	}
}
