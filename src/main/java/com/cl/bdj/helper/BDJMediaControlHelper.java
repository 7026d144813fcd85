package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;

import java.awt.Color;

import org.havi.ui.HScreenRectangle;

/**
 * Bridge to the native background plane. Every native call is made while holding
 * MainXletContext.getNativeLock(), like BDJPlaneControlHelper.
 */
public final class BDJMediaControlHelper {

	private static BDJMediaControlHelper m_instance = new BDJMediaControlHelper();

	/* call native method to draw a loaded image in an area of the background plane */
	private static native void pDrawBackgroundImage(
		long nativeContextID,
		int  nImageID,
		float x, float y, float width, float height);

	/* call native method to fill the background plane with an ARGB colour */
	private static native void pDrawBackgroundColor(
		long nativeContextID,
		int  nARGB);

	public static BDJMediaControlHelper getInstance() {
		return m_instance;
	}

	public void drawBackgroundImage(int nImageID, HScreenRectangle rect) {
		// Read outside the lock, because the ID is fixed once MainXletContext is loaded.
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			// The rectangle's coordinates are passed on unchanged.
			pDrawBackgroundImage(lNativeContextID, nImageID,
				rect.x, rect.y, rect.width, rect.height);
		}
	}

	public void drawBackgroundColor(Color color) {
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			// getRGB packs the colour as 0xAARRGGBB, so opaque red is 0xFFFF0000.
			pDrawBackgroundColor(lNativeContextID, color.getRGB());
		}
	}

	private BDJMediaControlHelper() {
	}
}
