/*
 * A Thread that stores a query string, an optional option object and a result listener, which its
 * run method reads back through the protected getters. SparqlWebAccessorBase.start subclasses it
 * anonymously with a null query string and carries the search in a Callable.
 */
package jp.ac.calneria.sanken.sparql;

/**
 * A thread that runs one query. It carries the query string, its options and the listener that
 * receives the result; subclasses write run().
 */
public class QueryThread extends Thread {
	private String queryString;
	private Object option;
	private SparqlResultListener listener;

	public QueryThread(String queryString, Object option, SparqlResultListener listener) {
		this.queryString = queryString;
		this.option = option;
		this.listener = listener;
	}

	public QueryThread(String queryString, SparqlResultListener listener) {
		this(queryString, null, listener);
	}

	protected String getQueryString() {
		return queryString;
	}

	protected Object getOption() {
		return option;
	}

	protected SparqlResultListener getSparqlResultListener() {
		return listener;
	}
}
