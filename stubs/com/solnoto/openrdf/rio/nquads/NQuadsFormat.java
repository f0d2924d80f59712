/*
 * STAND-IN for a type of the AllegroGraph Java client, which is not served with these names and
 * APIs: it hands on to Sesame's N-Quads support (sesame-rio-nquads).
 */
package com.solnoto.openrdf.rio.nquads;

import org.openrdf.rio.RDFFormat;

/**
 * The N-Quads format.
 */
public class NQuadsFormat {
	public static final RDFFormat NQUADS = RDFFormat.NQUADS;
}
