package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;

/**
 * Player registers read from the native layer.
 */
public final class RegisterAccessHelper {

	/* call native method to get the display's stereoscopic capability */
	private static native int pGetStereoScopicDisplayCap(long nativeContextID);

	/**
	 * The 3D capability of the connected display, 0 when it has none.
	 */
	public static int getStereoScopicDisplayCap() {
		// Read outside the lock, because the ID never changes.
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			// Returning from inside the block frees the lock only after the native call ends.
			return pGetStereoScopicDisplayCap(lNativeContextID);
		}
	}

	private RegisterAccessHelper() {
	}
}
