/*
 * Lets Rio make N-Quads writers: it reports NQuadsFormat.NQUADS and builds a new NQuadsWriter
 * around the byte stream or character writer it is given, one per call.
 */
package com.solnoto.openrdf.rio.nquads;

import java.io.OutputStream;
import java.io.Writer;

import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.RDFWriter;
import org.openrdf.rio.RDFWriterFactory;

public class NQuadsWriterFactory implements RDFWriterFactory {

	@Override
	public RDFFormat getRDFFormat() {
		return NQuadsFormat.NQUADS;
	}

	@Override
	public RDFWriter getWriter(OutputStream out) {
		return new NQuadsWriter(out);
	}

	@Override
	public RDFWriter getWriter(Writer writer) {
		return new NQuadsWriter(writer);
	}

}
