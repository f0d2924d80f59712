/*
 * Counts the resources that match a list of search conditions sent as JSON, and answers with that
 * count plus a label string that embeds the conditions. process requires an existing session.
 * getMenuCondition decodes the "param" array into FindCondition objects. The list-based count
 * builds the accessor's query, turns its select clause into a SPARQL count, runs it, and writes
 * either the JSON result or an error response.
 */
package jp.ac.calneria.sparql;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.ac.calneria.sanken.sparql.EndpointSettings;
import jp.ac.calneria.sanken.sparql.FindCondition;
import jp.ac.calneria.sanken.sparql.SparqlAccessor;
import jp.ac.calneria.sanken.sparql.SparqlAccessorFactory;

import net.arnx.jsonic.JSON;

public class GetMenuCondition extends SparqlServletBase {
	private static final long serialVersionUID = 1L;

	@Override
	protected void process(final HttpServletRequest request,
			final HttpServletResponse response)
			throws ServletException, IOException {

		// getSession(false) never creates a session, so a request without one gets "init error"
		// rather than a fresh session.
		final HttpSession session = request.getSession(false);
		if (session == null) {
			error(request, response, "init error");
			return;
		}

		getMenuCondition(request, response, session);
	}

	@SuppressWarnings("unchecked")
	private void getMenuCondition(final HttpServletRequest request,
		final HttpServletResponse response, @SuppressWarnings("unused") final HttpSession session)
		throws ServletException, IOException {
		final String param = request.getParameter("param");
		List<FindCondition> conds = new ArrayList<FindCondition>();
		List<Map<String, String>> param_list = null;
		// When param is absent, conds stays empty and the count runs over the query built from no
		// conditions.
		if(param != null)
			param_list = (List<Map<String, String>>)JSON.decode(param);

		if (param_list != null) {
			for (Map<String, String> p : param_list) {
				// Only predicate and word are URL-decoded as UTF-8; type and and_or are passed
				// through as sent.
				conds.add(new FindCondition(
					URLDecoder.decode(p.get("predicate"), "UTF-8"), URLDecoder.decode(p.get("word"), "UTF-8"),
					p.get("type"), p.get("and_or")));
			}
		}

		count(conds, request, response);
	}

	private void count(final List<FindCondition> conditions,
		final HttpServletRequest request, final HttpServletResponse response)
		throws ServletException, IOException {

		final Map<String, String> ret = new HashMap<String, String>();
		
		final EndpointSettings es = getEndpointSettings(request);
		if(es == null){
			error(request, response, "endpoint hasn't set");
			return;
		}
		final int count = count(conditions, es);
		// -1 tells that the count query failed or gave no count.
		if (count < 0) {
			error(request, response, "count error");
			return;
		}
		JSON enc = new JSON();
		enc.setSuppressNull(true);
		// Quotes in the formatted conditions are escaped so they can sit inside a string value,
		// e.g. {"type":"x"} becomes {\"type\":\"x\"}. The value ends with a trailing comma and is
		// escaped again when ret itself is formatted.
		ret.put("query", "{\"label\": \"label(" + count + ")\", " +
						 "\"query\":\"" + enc.format(conditions).replaceAll("\"", "\\\\\"") + "\"}," );
		ret.put("count", String.valueOf(count));
		final String json = enc.format(ret);
		response(request, response, json);
	}

	private int count(final String query, final EndpointSettings es) {
		final SparqlAccessor sa = SparqlAccessorFactory.createSparqlAccessor(es);
		try {
			final List<Map<String, RDFNode>> results = sa.executeQuery(query);
			if (results != null) {
				for (final Map<String, RDFNode> result : results) {
					final RDFNode node = result.get("count");
					// The first row whose count is a literal decides the result; later rows are
					// ignored.
					if(node.isLiteral()){
						final Literal l = node.asLiteral();
						return l.getInt();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on any exception, null results or no literal count, and the caller treats -1 as
		// failure.
		return -1;
	}

	private int count(final List<FindCondition> conditions, final EndpointSettings es) {
		final SparqlAccessor sa = SparqlAccessorFactory.createSparqlAccessor(es);
		String query = sa.getQuery(conditions, new ArrayList<>(), null, null, null);
		// replace the select clause with a count over the same where clause
		int index = query.indexOf("{");
		if(index > 0){
			query = query.substring(index);
			query = "select (count(?s) as ?count) \n" + query;
		}
		
		return count(query, es);
	}

}
