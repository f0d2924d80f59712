package com.solnoto.agraph.pool;

/**
 * Enum class for valid AGPool constructor config argument key constants.
 */
public enum AGConnProp {
	/** (string) The URL of the server. */
	serverUrl,
	/** (string) AG username. */
	username,
	/** (string) password for the given username (unobfuscated). */
	password,
	/** (string) Repository's catalog ID. use {@code ~null} for default catalog. */
	catalog,
	/** (string) AG repository ID. */
	repository,
	/** (enum) Session scope, see {@code Session} enum. default: {@link Session#SHARED}. */
	session,
	/** (int) Session lifetime, <br>
	 * -1 means session never expires (don't terminate server-side session), <br>
	 * 0 means not to create a session at all, <br>
	 * positive value means the session lifetime in seconds. */
	sessionLifetime,
	/** (long or int) http socket timeout. millis. default: {@code 30000}. */
	httpSocketTimeout
	;
	/** Possible values for session tag. */
	public static enum Session {
		/** A single shared session will be used for all threads.
		 * On startup, pool will create a new session.
		 * Returned connection will use this shared session. */
		SHARED,
		/** Each thread will have its own session which will live while the thread is alive.
		 * On return to pool, the connection won't be closed. */
		DEDICATED,
		/** A session will be assigned per each transaction.
		 * On return to pool, the connection will be closed to end the session. */
		TX
		
		;
		/**
		 * Matches case-insensitively, so "shared" and "Shared" both give SHARED. Unknown names
		 * give defaultVal. name must not be null, or toUpperCase throws.
		 */
		static Session valueOfCaseInsensitive(String name, Session defaultVal) {
			Session s;
			try {
				s = Session.valueOf(name.toUpperCase());
			} catch (IllegalArgumentException e) {
				s = null;
			}
			// s is null only when valueOf rejected the name.
			if (s == null)
				return defaultVal;
			return s;
		}
	}
}
