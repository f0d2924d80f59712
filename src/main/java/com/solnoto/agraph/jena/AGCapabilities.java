package com.solnoto.agraph.jena;

import com.hp.hpl.jena.graph.Capabilities;
import com.hp.hpl.jena.graph.impl.AllCapabilities;

/**
 * Reports every capability as supported except literal typing.
 */
public class AGCapabilities extends AllCapabilities implements Capabilities {

	// by default we do not handle type correctly
	@Override
	public boolean handlesLiteralTyping() { return false; }
}
