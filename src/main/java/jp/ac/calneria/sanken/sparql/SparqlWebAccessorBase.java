/*
 * Implements the searches of SparqlAccessor by building SPARQL text and sending every query
 * through executeQuery. executeQuery notifies the query listener, calls the subclass's customQuery
 * and copies each solution into an ordered map. findSubject and getQuery build their WHERE bodies
 * from match and propertyPattern, then wrap them with select, which appends the subclass's LIMIT
 * and OFFSET clauses. The threaded variants run these same blocking methods on an anonymous
 * QueryThread through start. Subclasses read the endpoint URL and encoding from the shared setting
 * field.
 */
package jp.ac.calneria.sanken.sparql;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.sparql.algebra.Table;
import com.hp.hpl.jena.sparql.sse.SSE;
import com.hp.hpl.jena.sparql.sse.builders.BuilderTable;
import com.hp.hpl.jena.sparql.util.FmtUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Web上のSPARQLエンドポイントにアクセスするクラスの基底クラスです。<BR>
 * It builds the queries of the searches and turns the rows into maps; each subclass sends a
 * query to its endpoint in the endpoint's own form (customQuery) and says how LIMIT and OFFSET are
 * written.
 */
public abstract class SparqlWebAccessorBase implements ThreadedSparqlAccessor {

	/**
	 * Used by propertyPattern whenever no property is given: a type-3 findSubject with a null or
	 * empty propList, or a getQuery condition without a predicate and with an empty propList.
	 */
	private static final String DEFAULT_PROPERTY = "http://www.w3.org/2000/01/rdf-schema#label";

	protected EndpointSettings setting;
	/**
	 * May be null; executeQuery checks it before each call.
	 */
	private SparqlQueryListener queryListener;

	/**
	 * コンストラクタ
	 * @param setting       エンドポイント情報
	 * @param queryListener told every query before it is sent; may be null
	 */
	public SparqlWebAccessorBase(EndpointSettings setting, SparqlQueryListener queryListener) {
		this.setting = setting;
		this.queryListener = queryListener;
	}

	public SparqlWebAccessorBase(EndpointSettings setting) {
		this(setting, null);
	}

	/**
	 * Sends a query to the endpoint and reads its answer.
	 * @param query SPARQLクエリ
	 * @return the answer, or null when it is not read
	 */
	protected abstract ResultSet customQuery(String query) throws Exception;

	/**
	 * @return the LIMIT clause written into the query, or "" when the endpoint takes none
	 */
	protected abstract String getQueryLimit(int limit);

	/**
	 * @return the OFFSET clause written into the query, or "" when the endpoint takes none
	 */
	protected abstract String getQueryOffset(int offset);

	/**
	 * @return the LIMIT as a request parameter, or ""
	 */
	protected abstract String getParamLimit(int limit);

	/**
	 * Reads the whole answer, so that it can be parsed after the connection is closed.
	 */
	protected InputStream getStream(InputStream in) throws IOException {
		try (InputStream is = in) {
			// The connection's stream is closed once all its bytes are in memory; the returned
			// ByteArrayInputStream holds no outside resource.
			return new ByteArrayInputStream(is.readAllBytes());
		}
	}

	/**
	 * Reads the whole answer as text in the setting's encoding.
	 */
	protected String getStreamContents(InputStream in) throws IOException {
		try (InputStream is = in) {
			// Throws UnsupportedEncodingException if the setting's encoding is not a charset name
			// the JVM knows.
			return new String(is.readAllBytes(), setting.getEncoding());
		}
	}

	/**
	 * Reads an SSE result table. ARQ's ResultSetFactory.fromSSE parses the table but returns null.
	 */
	protected static ResultSet fromSSE(InputStream in) {
		// SSE.parse reads one item from the stream and BuilderTable turns that item into a Table;
		// the result set then iterates the table's rows under the table's variable names.
		Table table = BuilderTable.build(SSE.parse(in));
		return ResultSetFactory.create(table.iterator(null), table.getVarNames());
	}

	@Override
	public List<Map<String, RDFNode>> executeQuery(String queryString) throws Exception {
		if (queryListener != null) {
			// The listener hears each query before it is sent, so it also sees queries that then
			// fail.
			queryListener.sparqlExecuted(queryString);
		}
		ResultSet rs = customQuery(queryString);
		if (rs == null) {
			// A null answer from customQuery is passed on as null, not as an empty list.
			return null;
		}
		List<Map<String, RDFNode>> ret = new ArrayList<Map<String, RDFNode>>();
		while (rs.hasNext()) {
			QuerySolution qs = rs.next();
			Map<String, RDFNode> row = new LinkedHashMap<String, RDFNode>();
			// Every result variable gets a key, in result-variable order. An unbound variable maps
			// to null, because QuerySolution.get returns null for it.
			for (String var : rs.getResultVars()) {
				row.put(var, qs.get(var));
			}
			ret.add(row);
		}
		return ret;
	}

	/**
	 * With a limit, one row more is asked for: when it comes, hasNext is set and the row dropped.
	 */
	@Override
	public SparqlResultSet findSubject(String word, boolean fullMatch, Integer limit,
			Integer offset, int type, String[] propList) throws Exception {
		String pattern;
		// For example, type 2 with word "cat" and a part match gives the pattern ?s ?p ?o plus
		// FILTER(isLiteral(?o) && contains(str(?o), "cat")).
		if (type == 1) {
			pattern = "?s ?p ?o .\nFILTER(" + match("?s", word, fullMatch) + ")\n";
		} else if (type == 2) {
			pattern = "?s ?p ?o .\nFILTER(isLiteral(?o) && " + match("?o", word, fullMatch) + ")\n";
		} else if (type == 3) {
			pattern = propertyPattern(propList, "?o") + "FILTER(" + match("?o", word, fullMatch) + ")\n";
		} else {
			pattern = "?s ?p ?o .\nFILTER(" + match("?s", word, fullMatch) + " || (isLiteral(?o) && "
					+ match("?o", word, fullMatch) + "))\n";
		}
		// For example, with limit 20 the query asks for 21 rows. If 21 come back, hasNext is set
		// and the 21st row is removed, leaving 20. Offset is sent unchanged, so the next page
		// starts at offset + limit, not offset + limit + 1.
		List<Map<String, RDFNode>> rows = executeQuery(select(pattern, limit == null ? null : limit + 1, offset));
		SparqlResultSet ret = new SparqlResultSet(rows);
		if (limit != null && rows.size() > limit) {
			ret.setHasNext(true);
			// subList(...).clear() trims the list in place, and that list is the one ret holds.
			rows.subList(limit, rows.size()).clear();
		}
		return ret;
	}

	@Override
	public List<Map<String, RDFNode>> findTripleFromSubject(String subject) throws Exception {
		// The subject is written as a bracketed full URI, not as a prefixed name; the query
		// returns one row per property and value.
		return executeQuery("SELECT ?p ?o WHERE {\n" + FmtUtils.stringForURI(subject) + " ?p ?o .\n}");
	}

	@Override
	public List<Map<String, RDFNode>> findPropertyList() throws Exception {
		List<Map<String, RDFNode>> ret = new ArrayList<Map<String, RDFNode>>();
		// DISTINCT lists each property once. Each row then becomes a one-entry map keyed by the
		// property's text, so every row has a different key.
		for (Map<String, RDFNode> row : executeQuery("SELECT DISTINCT ?p WHERE {\n?s ?p ?o .\n}")) {
			RDFNode p = row.get("p");
			ret.add(Collections.singletonMap(p.toString(), p));
		}
		return ret;
	}

	@Override
	public String getQuery(List<FindCondition> conditions, List<String> propList, Integer limit,
			Integer offset, Boolean fullMatch) {
		String where = "";
		for (int i = 0; i < conditions.size(); i++) {
			FindCondition c = conditions.get(i);
			// A condition without a predicate searches every property in propList, or rdfs:label
			// when propList is empty; a condition with a predicate searches only that one.
			String[] props = c.predicate == null || c.predicate.isEmpty()
					? propList.toArray(new String[0]) : new String[] { c.predicate };
			// The condition's own type wins: "part" in any case means a part match, and any other
			// non-null value means a full match. Without a type, fullMatch decides, and null
			// counts as full.
			boolean full = c.type == null ? fullMatch == null || fullMatch : !"part".equalsIgnoreCase(c.type);
			// Each condition gets its own object variable (?o0, ?o1, ...), so and-joined
			// conditions constrain the same ?s through separate objects.
			String group = propertyPattern(props, "?o" + i) + "FILTER(" + match("?o" + i, c.word, full) + ")\n";
			// An or-condition wraps everything built so far as one side of a UNION, so conditions
			// join strictly left to right. For example, A and B or C gives { A B } UNION { C },
			// and a following and-condition D is appended after that union. The first condition's
			// and_or is never read.
			if (i > 0 && "or".equalsIgnoreCase(c.and_or)) {
				where = "{\n" + where + "} UNION {\n" + group + "}\n";
			} else {
				where += group;
			}
		}
		// Uses the same select as findSubject, so the WHERE body starts at the first "{". No extra
		// row is requested, so nothing here reports whether more rows exist.
		return select(where, limit, offset);
	}

	@Override
	public boolean executeQuery(final String queryString, SparqlResultListener resultListener) {
		// Each threaded variant returns as soon as its thread starts. The list-returning searches
		// are wrapped in a SparqlResultSet whose hasNext stays false.
		return start(resultListener, () -> new SparqlResultSet(executeQuery(queryString)));
	}

	@Override
	public boolean findSubject(String word, boolean fullMatch, Integer limit, Integer offset,
			int type, String[] propList, SparqlResultListener resultListener) {
		return start(resultListener, () -> findSubject(word, fullMatch, limit, offset, type, propList));
	}

	@Override
	public boolean findTripleFromSubject(String subject, SparqlResultListener listener) {
		return start(listener, () -> new SparqlResultSet(findTripleFromSubject(subject)));
	}

	@Override
	public boolean findPropertyList(SparqlResultListener listener) {
		return start(listener, () -> new SparqlResultSet(findPropertyList()));
	}

	/**
	 * Runs a search on a QueryThread. Its failure reaches the listener as the thread's
	 * uncaught-exception handler.
	 */
	private boolean start(SparqlResultListener listener, final Callable<SparqlResultSet> search) {
		// The query string given to QueryThread is null because the search itself travels in the
		// Callable.
		QueryThread thread = new QueryThread(null, listener) {
			@Override
			public void run() {
				try {
					getSparqlResultListener().resultReceived(search.call());
				} catch (Exception e) {
					// Checked exceptions can't leave run, so they are wrapped here, and the
					// uncaught RuntimeException reaches the listener's uncaughtException. An
					// exception thrown by resultReceived itself takes the same path.
					throw new RuntimeException(e);
				}
			}
		};
		// Set before start, so a failure goes to the listener and not to the default handler.
		thread.setUncaughtExceptionHandler(listener);
		thread.start();
		// Always true: start returns before the search runs, so only the listener learns the
		// outcome.
		return true;
	}

	private String select(String where, Integer limit, Integer offset) {
		// DISTINCT keeps one row per subject even when several triples match it. For example,
		// limit 10 and offset 20 append the subclass's LIMIT text and then its OFFSET text, each
		// on a new line after the closing "}".
		String query = "SELECT DISTINCT ?s WHERE {\n" + where + "}";
		if (limit != null) {
			query += "\n" + getQueryLimit(limit);
		}
		if (offset != null) {
			query += "\n" + getQueryOffset(offset);
		}
		return query;
	}

	/**
	 * The expression that var matches word, the word written as an escaped literal.
	 */
	private String match(String var, String word, boolean fullMatch) {
		// stringForString quotes the word and escapes quotes and backslashes inside it, so for
		// example ab"c becomes "ab\"c" and can't end the literal early.
		String literal = FmtUtils.stringForString(word);
		// str() compares lexical text only, so a URI and a typed or tagged literal match by their
		// text alone. A full match gives str(?o) = "cat"; a part match gives contains(str(?o),
		// "cat").
		return fullMatch ? "str(" + var + ") = " + literal : "contains(str(" + var + "), " + literal + ")";
	}

	/**
	 * ?s has var as the object of one of the properties; none means rdfs:label.
	 */
	private String propertyPattern(String[] properties, String var) {
		// Both null and empty fall back to rdfs:label.
		if (properties == null || properties.length == 0) {
			properties = new String[] { DEFAULT_PROPERTY };
		}
		List<String> groups = new ArrayList<String>();
		for (String p : properties) {
			groups.add("{ ?s " + FmtUtils.stringForURI(p) + " " + var + " }");
		}
		// Two properties give { ?s <p1> ?o } UNION { ?s <p2> ?o } on one line. The trailing
		// newline lets a FILTER follow.
		return String.join(" UNION ", groups) + "\n";
	}
}
