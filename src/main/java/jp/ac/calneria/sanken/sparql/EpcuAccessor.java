/*
 * Adds nothing to CustomSparqlAccessor beyond two constructors, which pass the setting and the
 * optional query listener straight through.
 */
package jp.ac.calneria.sanken.sparql;

/**
 * The accessor the factory picks for an endpoint URL holding "SparqlEPCU". It asks in the
 * standard form of {@link CustomSparqlAccessor}: the query under the setting's query key, with
 * LIMIT and OFFSET in the query.
 */
public class EpcuAccessor extends CustomSparqlAccessor {

	public EpcuAccessor(EndpointSettings endpoint) {
		super(endpoint);
	}

	public EpcuAccessor(EndpointSettings endpoint, SparqlQueryListener queryListener) {
		super(endpoint, queryListener);
	}
}
