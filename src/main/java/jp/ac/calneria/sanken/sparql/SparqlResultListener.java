package jp.ac.calneria.sanken.sparql;

/**
 * Receives the result of a threaded query. As the query thread's uncaught-exception handler it
 * also receives the failure of the query.
 */
public interface SparqlResultListener extends Thread.UncaughtExceptionHandler {
	/**
	 * Receives the result of the query.
	 *
	 * @param resultSet the rows that came back
	 */
	public void resultReceived(SparqlResultSet resultSet);
}
