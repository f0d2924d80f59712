/*
 * STAND-IN for a type of the AllegroGraph Java client, which is not served with these names and
 * APIs: only what this program's files call is here.
 */
package com.solnoto.agraph.repository;

/**
 * The repositories of a server, reached with a user and a password.
 */
public class AGCatalog {
	private final String serverURL;
	private final String user;
	private final String password;

	public AGCatalog(String serverURL, String user, String password) {
		this.serverURL = serverURL;
		this.user = user;
		this.password = password;
	}

	public AGRepository openRepository(String repositoryID) {
		return new AGRepository(this, repositoryID);
	}

	public String getServerURL() {
		return serverURL;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
