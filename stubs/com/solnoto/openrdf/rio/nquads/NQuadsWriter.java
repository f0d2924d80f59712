/*
 * STAND-IN for a type of the AllegroGraph Java client, which is not served with these names and
 * APIs: it hands on to Sesame's N-Quads support (sesame-rio-nquads).
 */
package com.solnoto.openrdf.rio.nquads;

import java.io.OutputStream;
import java.io.Writer;

/**
 * An N-Quads writer: Sesame's.
 */
public class NQuadsWriter extends org.openrdf.rio.nquads.NQuadsWriter {

	public NQuadsWriter(OutputStream out) {
		super(out);
	}

	public NQuadsWriter(Writer writer) {
		super(writer);
	}
}
