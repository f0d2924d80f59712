/*
 * Collects search rows in a default list and, for a search across endpoints, also per endpoint in
 * insertion order. addResult appends to the list given to the constructor, so that list must be
 * mutable and stays shared with its creator. findSubject sets hasNext when rows remain beyond the
 * limit.
 */
package jp.ac.calneria.sanken.sparql;

import com.hp.hpl.jena.rdf.model.RDFNode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of a search. Rows added per endpoint are also appended to the default list.
 */
public class SparqlResultSet {
	private List<Map<String, RDFNode>> defaultResult;
	/**
	 * LinkedHashMap keeps the endpoints in the order their rows were added; adding the same
	 * endpoint again replaces its entry, but its rows stay twice in the default list.
	 */
	private Map<String, List<Map<String, RDFNode>>> result = new LinkedHashMap<String, List<Map<String, RDFNode>>>();
	private boolean hasNext = false;

	public SparqlResultSet(List<Map<String, RDFNode>> list) {
		this.defaultResult = list;
	}

	public List<Map<String, RDFNode>> getDefaultResult() {
		return defaultResult;
	}

	/**
	 * Keeps the rows of one endpoint and appends them to the default list.
	 */
	public void addResult(String endpoint, List<Map<String, RDFNode>> rows) {
		result.put(endpoint, rows);
		defaultResult.addAll(rows);
	}

	/**
	 * Rows per endpoint. A set that no endpoint's rows were added to gives its one list here.
	 */
	public Map<String, List<Map<String, RDFNode>>> getResult() {
		if (result.isEmpty()) {
			// The key of this single entry is null, and the map returned can't be modified.
			return Collections.singletonMap(null, defaultResult);
		}
		return result;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}
}
