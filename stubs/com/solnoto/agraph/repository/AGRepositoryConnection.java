/*
 * STAND-IN for a type of the AllegroGraph Java client, which is not served with these names and
 * APIs: only what this program's files call is here.
 */
package com.solnoto.agraph.repository;

import org.openrdf.model.Namespace;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.query.BooleanQuery;
import org.openrdf.query.GraphQuery;
import org.openrdf.query.Query;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQuery;
import org.openrdf.repository.RepositoryResult;
import org.openrdf.repository.base.RepositoryConnectionBase;
import org.openrdf.rio.RDFHandler;

/**
 * A connection to a repository that runs SPARQL updates (prepareUpdate). The other operations of
 * a Sesame connection are not a part of this stand-in and throw UnsupportedOperationException.
 */
public class AGRepositoryConnection extends RepositoryConnectionBase {

	public AGRepositoryConnection(AGRepository repository) {
		super(repository);
	}

	@Override
	public AGRepository getRepository() {
		return (AGRepository) super.getRepository();
	}

	@Override
	public AGUpdate prepareUpdate(QueryLanguage ql, String update, String baseURI) {
		return new AGUpdate(this, ql, update, baseURI);
	}

	/**
	 * In the AllegroGraph client these operations (queries, statement reads, transactions and
	 * namespaces) run against the server; in this stub every method that calls this throws.
	 */
	private static UnsupportedOperationException notHere() {
		return new UnsupportedOperationException("not a part of the AllegroGraph stand-in");
	}

	@Override
	public Query prepareQuery(QueryLanguage ql, String query, String baseURI) {
		throw notHere();
	}

	@Override
	public TupleQuery prepareTupleQuery(QueryLanguage ql, String query, String baseURI) {
		throw notHere();
	}

	@Override
	public GraphQuery prepareGraphQuery(QueryLanguage ql, String query, String baseURI) {
		throw notHere();
	}

	@Override
	public BooleanQuery prepareBooleanQuery(QueryLanguage ql, String query, String baseURI) {
		throw notHere();
	}

	@Override
	public RepositoryResult<Resource> getContextIDs() {
		throw notHere();
	}

	@Override
	public RepositoryResult<Statement> getStatements(Resource s, URI p, Value o, boolean inferred, Resource... c) {
		throw notHere();
	}

	@Override
	public void exportStatements(Resource s, URI p, Value o, boolean inferred, RDFHandler h, Resource... c) {
		throw notHere();
	}

	@Override
	public long size(Resource... contexts) {
		throw notHere();
	}

	@Override
	public boolean isActive() {
		throw notHere();
	}

	@Override
	public void begin() {
		throw notHere();
	}

	@Override
	public void commit() {
		throw notHere();
	}

	@Override
	public void rollback() {
		throw notHere();
	}

	@Override
	protected void addWithoutCommit(Resource s, URI p, Value o, Resource... contexts) {
		throw notHere();
	}

	@Override
	protected void removeWithoutCommit(Resource s, URI p, Value o, Resource... contexts) {
		throw notHere();
	}

	@Override
	public RepositoryResult<Namespace> getNamespaces() {
		throw notHere();
	}

	@Override
	public String getNamespace(String prefix) {
		throw notHere();
	}

	@Override
	public void setNamespace(String prefix, String name) {
		throw notHere();
	}

	@Override
	public void removeNamespace(String prefix) {
		throw notHere();
	}

	@Override
	public void clearNamespaces() {
		throw notHere();
	}
}
