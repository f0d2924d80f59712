/*
 * STAND-IN for a type of the AllegroGraph Java client, which is not served with these names and
 * APIs: only what this program's files call is here.
 */
package com.solnoto.agraph.repository;

import org.openrdf.model.impl.ValueFactoryImpl;

/**
 * The value factory of a repository: Sesame's own.
 */
public class AGValueFactory extends ValueFactoryImpl {
}
