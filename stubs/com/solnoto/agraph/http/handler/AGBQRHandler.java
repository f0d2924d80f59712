/*
 * STAND-IN for a type of the AllegroGraph Java client, which is not served with these names and
 * APIs: only what this program's files call is here.
 */
package com.solnoto.agraph.http.handler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a boolean answer of the server.
 */
public class AGBQRHandler {
	private boolean result;

	public void parse(InputStream in) throws IOException {
		result = Boolean.parseBoolean(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
	}
}
