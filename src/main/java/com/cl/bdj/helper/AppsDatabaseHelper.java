package com.cl.bdj.helper;

import java.util.Hashtable;

/**
 * The initial HAVi resolutions of each application, as the host registers them. Each is
 * {width, height, aspect width, aspect height}.
 */
public final class AppsDatabaseHelper {

	/* appID -> {graphics, background, video} */
	private static Hashtable m_initResolutions = new Hashtable();

	public static void setInitHAViResolutions(int appID, int[] graphics, int[] background, int[] video) {
		// The arrays are stored without copying. A second call for the same appID replaces the
		// first.
		m_initResolutions.put(Integer.valueOf(appID), new int[][] {graphics, background, video});
	}

	public static int[] getInitHAViGraphicsResolution(int appID) {
		return getInitHAViResolution(appID, 0);
	}

	public static int[] getInitHAViBackgroundResolution(int appID) {
		return getInitHAViResolution(appID, 1);
	}

	public static int[] getInitHAViVideoResolution(int appID) {
		return getInitHAViResolution(appID, 2);
	}

	/* null for an application that was not registered */
	private static int[] getInitHAViResolution(int appID, int plane) {
		int[][] resolutions = (int[][]) m_initResolutions.get(Integer.valueOf(appID));
		if (resolutions == null)
			return null;
		// Index 0 is graphics, 1 background, 2 video.
		return resolutions[plane];
	}

	private AppsDatabaseHelper() {
	}
}
