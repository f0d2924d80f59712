/*
 * Passes its setting to CustomSparqlAccessor unchanged; it has no constructor taking a query
 * listener.
 */
package jp.ac.calneria.sanken.sparql;

/**
 * An accessor that asks any endpoint in the standard form of {@link CustomSparqlAccessor},
 * whatever its URL.
 */
public class PlainSparqlAccessor extends CustomSparqlAccessor {

	public PlainSparqlAccessor(EndpointSettings endpoint) {
		super(endpoint);
	}
}
