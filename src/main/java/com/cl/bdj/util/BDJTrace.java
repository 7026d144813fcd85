package com.cl.bdj.util;

/**
 * Trace lines of the platform: information to standard output, errors to standard error.
 */
public final class BDJTrace {

	public static void info(String message) {
		System.out.println("[BDJ] " + message);
	}

	public static void error(String message) {
		// Both streams carry the [BDJ] prefix, and errors add ERROR after it.
		System.err.println("[BDJ] ERROR " + message);
	}

	private BDJTrace() {
	}
}
