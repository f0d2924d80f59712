/*
 * Runs a SPARQL update through AGQuery's evaluation path with an AGBQRHandler, rewrapping a
 * QueryEvaluationException as the UpdateExecutionException that Update declares.
 */
package com.solnoto.agraph.repository;

import com.solnoto.agraph.http.handler.AGBQRHandler;

import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.Update;
import org.openrdf.query.UpdateExecutionException;

public class AGUpdate extends AGQuery implements Update {

	public AGUpdate(AGRepositoryConnection con, QueryLanguage ql, String queryString, String baseURI) {
		super(con, ql, queryString, baseURI);
	}

	@Override
	public void execute()
		throws UpdateExecutionException
	{
		AGBQRHandler handler = new AGBQRHandler();
		try 
		{
			this.evaluate(handler);
		}
		catch(QueryEvaluationException e) 
		{
			throw new UpdateExecutionException(e);
		}
	}
}
