package com.solnoto.agraph.repository;

import com.solnoto.util.Closeable;

import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryException;

/**
 * A Closeable repository whose value factory, catalog and connection are the AllegroGraph-specific
 * types.
 */
public interface AGAbstractRepository extends Repository, Closeable {

	/**
	 * Returns the specification string of this repository.
	 */
	public String getSpec();
	
	/** Overrides {@link Repository#getValueFactory()} */
	public AGValueFactory getValueFactory();
	
	/**
	 * The catalog associated with this repository.
	 */
	public AGCatalog getCatalog();

	/**
	 * Opens a connection to this repository.
	 * @return A connection to this repository.
	 */
	public AGRepositoryConnection getConnection()
		throws RepositoryException;
	
}
