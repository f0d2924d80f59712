/*
 * STAND-IN for a type of the AllegroGraph Java client, which is not served with these names and
 * APIs: only what this program's files call is here.
 */
package com.solnoto.util;

/**
 * Something that holds a resource until it is closed.
 */
public interface Closeable {
	public void close() throws Exception;
}
