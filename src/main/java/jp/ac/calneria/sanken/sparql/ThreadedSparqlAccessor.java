package jp.ac.calneria.sanken.sparql;

/**
 * The searches of {@link SparqlAccessor} run on a thread. Each returns at once; the result goes
 * to the listener's resultReceived, a failure to its uncaughtException.
 */
public interface ThreadedSparqlAccessor extends SparqlAccessor {

	/**
	 * @return true when the query thread was started
	 * @see SparqlAccessor#executeQuery(String)
	 */
	public boolean executeQuery(String queryString, SparqlResultListener resultListener);

	/**
	 * @return true when the query thread was started
	 * @see SparqlAccessor#findSubject(String, boolean, Integer, Integer, int, String[])
	 */
	public boolean findSubject(String word, boolean fullMatch, Integer limit, Integer offset,
			int type, String[] propList, SparqlResultListener resultListener);

	/**
	 * @return true when the query thread was started
	 * @see SparqlAccessor#findTripleFromSubject(String)
	 */
	public boolean findTripleFromSubject(String subject, SparqlResultListener listener);

	/**
	 * @return true when the query thread was started
	 * @see SparqlAccessor#findPropertyList()
	 */
	public boolean findPropertyList(SparqlResultListener listener);
}
