package jp.ac.calneria.sanken.sparql;

/**
 * Is told every query that an accessor sends to its endpoint.
 */
public interface SparqlQueryListener {
	/**
	 * Receives the query text just before it is sent.
	 *
	 * @param query the SPARQL query
	 */
	public void sparqlExecuted(String query);
}
