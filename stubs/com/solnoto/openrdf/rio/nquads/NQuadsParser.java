/*
 * STAND-IN for a type of the AllegroGraph Java client, which is not served with these names and
 * APIs: it hands on to Sesame's N-Quads support (sesame-rio-nquads).
 */
package com.solnoto.openrdf.rio.nquads;

/**
 * An N-Quads parser: Sesame's.
 */
public class NQuadsParser extends org.openrdf.rio.nquads.NQuadsParser {
}
