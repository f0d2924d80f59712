/*
 * Lets Rio make N-Quads parsers: it reports NQuadsFormat.NQUADS and returns a new NQuadsParser on
 * each call.
 */
package com.solnoto.openrdf.rio.nquads;

import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.RDFParser;
import org.openrdf.rio.RDFParserFactory;

public class NQuadsParserFactory implements RDFParserFactory {

	@Override
	public RDFFormat getRDFFormat() {
		return NQuadsFormat.NQUADS;
	}

	@Override
	public RDFParser getParser() {
		return new NQuadsParser();
	}

}
