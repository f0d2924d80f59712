/*
 * Declares the searches every endpoint accessor offers, each returning rows as maps from variable
 * name to Jena RDFNode. SparqlWebAccessorBase implements them by building SPARQL text and sending
 * it through executeQuery. ThreadedSparqlAccessor adds variants that return at once and deliver to
 * a listener. getQuery is a default method, so an implementation that does not override it
 * compiles but refuses query building at run time. Callers therefore learn whether an accessor can
 * build queries only when they call it.
 */
package jp.ac.calneria.sanken.sparql;

import com.hp.hpl.jena.rdf.model.RDFNode;

import java.util.List;
import java.util.Map;

/**
 * SPARQLエンドポイントへの検索を行うインターフェースです。<BR>
 * Each row of a result is a map from the result variable to its value, in the order of the
 * result variables.
 */
public interface SparqlAccessor {

	/**
	 * Runs a SPARQL query as it is written.
	 *
	 * @param queryString SPARQLクエリ
	 * @return the rows, or null when the answer could not be read
	 */
	public List<Map<String, RDFNode>> executeQuery(String queryString) throws Exception;

	/**
	 * Finds the subjects that match a word.
	 *
	 * @param word      検索語
	 * @param fullMatch true compares the whole string, false looks for a part of it
	 * @param limit     LIMIT, or null for every row
	 * @param offset    OFFSET, or null
	 * @param type      1: subject URI, 2: any literal object, 3: the object of propList, 0: subject
	 *                  or object
	 * @param propList  properties for type 3; null means rdfs:label
	 * @return rows of ?s; hasNext tells whether more rows than limit remain
	 */
	public SparqlResultSet findSubject(String word, boolean fullMatch, Integer limit,
			Integer offset, int type, String[] propList) throws Exception;

	/**
	 * Finds the triples of a subject.
	 *
	 * @param subject subject URI
	 * @return rows of ?p ?o
	 */
	public List<Map<String, RDFNode>> findTripleFromSubject(String subject) throws Exception;

	/**
	 * Finds the properties the endpoint uses.
	 *
	 * @return rows whose keys are the property URIs
	 */
	public List<Map<String, RDFNode>> findPropertyList() throws Exception;

	/**
	 * Builds the query that selects the subjects matching the conditions. The first "{" starts
	 * the WHERE body.
	 *
	 * @param conditions conditions joined by their and/or, from left to right
	 * @param propList   properties for a condition without a predicate; empty means rdfs:label
	 * @param limit      LIMIT, or null
	 * @param offset     OFFSET, or null
	 * @param fullMatch  match of a condition without a type; null means full match
	 * @return the query
	 */
	public default String getQuery(List<FindCondition> conditions, List<String> propList,
			Integer limit, Integer offset, Boolean fullMatch) {
		// Any implementation without its own getQuery ends here; SparqlWebAccessorBase overrides
		// it.
		throw new UnsupportedOperationException("Can't Execute Query");
	}
}
