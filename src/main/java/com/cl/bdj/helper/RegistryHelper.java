package com.cl.bdj.helper;

/**
 * Player settings, read from system properties.
 */
public final class RegistryHelper {

	/* -Dbdj.trace.listener=true traces listener registrations */
	public static boolean isTraceListener() {
		// Only the value "true", in any case, turns it on. Unset or any other value gives false.
		return Boolean.getBoolean("bdj.trace.listener");
	}

	private RegistryHelper() {
	}
}
