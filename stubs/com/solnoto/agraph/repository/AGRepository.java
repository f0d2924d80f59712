/*
 * STAND-IN for a type of the AllegroGraph Java client, which is not served with these names and
 * APIs: only what this program's files call is here.
 */
package com.solnoto.agraph.repository;

import java.io.File;

/**
 * A repository of a catalog, at {@code <server URL>/repositories/<id>}. It keeps nothing open
 * itself: each connection talks to the server over HTTP.
 */
public class AGRepository implements AGAbstractRepository {
	private final AGCatalog catalog;
	private final String repositoryID;
	private final AGValueFactory valueFactory = new AGValueFactory();

	public AGRepository(AGCatalog catalog, String repositoryID) {
		this.catalog = catalog;
		this.repositoryID = repositoryID;
	}

	public String getRepositoryURL() {
		return catalog.getServerURL() + "/repositories/" + repositoryID;
	}

	@Override
	public String getSpec() {
		return getRepositoryURL();
	}

	@Override
	public AGValueFactory getValueFactory() {
		return valueFactory;
	}

	@Override
	public AGCatalog getCatalog() {
		return catalog;
	}

	@Override
	public AGRepositoryConnection getConnection() {
		return new AGRepositoryConnection(this);
	}

	@Override
	public void setDataDir(File dataDir) {
	}

	@Override
	public File getDataDir() {
		return null;
	}

	@Override
	public void initialize() {
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public void shutDown() {
	}

	@Override
	public boolean isWritable() {
		return true;
	}

	@Override
	public void close() {
	}
}
