package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.util.BDJTrace;

import java.awt.Rectangle;

import javax.tv.media.AWTVideoSize;

import org.blurayx.s3d.ui.S3DProperty;
import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreenPoint;

/**
 * Static-only bridge between Blu-ray Java callers and the native plane layer. Every native call is
 * made while holding MainXletContext.getNativeLock(), so calls from different threads never
 * overlap in native code.
 */
public final class BDJPlaneControlHelper {

	/**
	 * graphic plane
	 */
	public final static int BDJ_PLANE_GRAPH = 1;

	/**
	 * primary video plane
	 */
	public final static int BDJ_PLANE_PRIMARYVIDEO = 2;

	/**
	 * secondary video plane
	 */
	public final static int BDJ_PLANE_SECONDARYVIDEO = 3;

	/**
	 * background plane
	 */
	public final static int BDJ_PLANE_BACKGROUND = 4;
	
	/**
	 * Not referenced in this class.
	 */
	public final static int BDROM_PLANE_INVALID_VALID = 0xFFFF;
	
	/**
	 * Use 2D to output
	 */
	public final static int S3D_ROPERTY_TWOD_OUTPUT = 0;

	/**
	 * Set plane as a backward compatible planes
	 */
	public final static int S3D_PROPERTY_ONE_PLANE = 1;

	/**
	 * Set plane as a 3D planes
	 */
	public final static int S3D_PROPERTY_TWO_PLANES = 2;
	
	/**
	 * Every DEBUG trace prints arrays with string concatenation, which gives the array identity
	 * rather than its contents.
	 */
	private static boolean DEBUG = false;

	/* SDK support  --start-- to set property*/
	
	/* call native method to set property */
	private static native boolean pSetS3DProperty(
		long nativeContextID,
		int  nPlaneType,
		int  nS3DProperty);
	
	/* call native method to get property */
	private static native int pGetS3DProperty(
		long nativeContextID,
		int  nPlaneType);
	
	/* SDK support -- end -- to set property */
	
	
	/* SDK support -- start -- to set graphics offset value */
	
	/* call native method to set graphics offset value */
	private static native boolean pSetGraphicsOffsetValue(
		long nativeContextID,
		int  nOffsetValue);
	
	/* call native method to get graphics offset value */
	private static native int pGetGraphicsOffsetValue(
		long nativeContextID);
	
	/* SDK support -- end -- to set graphics offset value */
	
	
	/* SDK support -- start -- to active plane*/
	
	/* call native method to active plane*/
	private static native boolean pActivatePlane(
		long nativeContextID,
		int  nPlaneType);
	
	/* call native method to inactive plane*/
	private static native boolean pInactivatePlane(
		long nativeContextID,
		int  nPlaneType);
	
	/* SDK support -- end -- to active plane*/
	
	
	/* SDK support -- start -- some property of the ScreenConfiguration*/
	
	/* call native method to set screen configuration */
	private static native boolean pSetScreenConfiguration(
		long nativeContextID,
		int  nPlaneType,
		float[] fScreenConfig,
		boolean bSyncResolution);
	
	/* call native method to set screen configuration */
	private static native boolean pSetAllScreenConfiguration(
		long nativeContextID, float[] fAllScreenConfig, int nNumberPlanes);
	
	/* call native method to get screen configuration */
	private static native float[] pGetScreenConfiguration(
		long nativeContextID, int nPlaneType);
	
	/* SDK support -- end -- some property of the ScreenConfiguration*/
	
	/* SDK support -- start -- some property of the AWTVideoSize*/
	
	private static final int m_nAWTVideoSizeTrunkSize    = 8;
	
	/**
	 * Packs source then destination as x, y, width, height into 8 ints. For example, source
	 * (0,0,1920,1080) and destination (960,0,960,540) become {0,0,1920,1080,960,0,960,540}.
	 */
	private static int[] serializeAWTVideoSize(AWTVideoSize awtVideoSize) {
		int[] src = new int[m_nAWTVideoSizeTrunkSize];

		// A Java array allocation never yields null, so only a null awtVideoSize returns null
		// here.
		if ( ( null == src )
				|| ( null == awtVideoSize ) )
			return null;

		Rectangle rect = awtVideoSize.getSource();
		src[0] = rect.x;
		src[1] = rect.y;
		src[2] = rect.width;
		src[3] = rect.height;

		rect = awtVideoSize.getDestination();
		src[4] = rect.x;
		src[5] = rect.y;
		src[6] = rect.width;
		src[7] = rect.height;

		return src;
	}

	/*
	 * if deserializeAWTVideoSize failed, we will still return an empty AWTVideoSize
	 */
	private static AWTVideoSize deserializeAWTVideoSize(int[] src) {
		// A null or wrongly sized native result gives a zero-sized source and destination instead
		// of null, so callers never have to check for null.
		if ( (src == null) || (src.length != m_nAWTVideoSizeTrunkSize) ) {
			return new AWTVideoSize(new Rectangle(0, 0, 0, 0),
					new Rectangle(0, 0, 0, 0));
		}

		return new AWTVideoSize(
			new Rectangle(src[0], src[1], src[2], src[3]),
			new Rectangle(src[4], src[5], src[6], src[7])
		);
	}
	
	
	/* call native method to get AWTVideoSize */		 
	private static native int[] pGetAWTVideoSize(
		long nativeContextID, int nPlaneType);

	/* call native method to set AWTVideoSize */
	private static native boolean pSetAWTVideoSize(
		long nativeContextID,
		int  nPlaneType,
		int[] iAWTVideoSize);
	
	/* SDK support -- end -- some property of the AWTVideoSize */
	
	
	/* SDK support -- start -- some property of the VideoTransformation */
	
	private static final int m_nVideoTransformTrunkSize  = 11;
	
	/**
	 * Layout of the 11 floats: [0] clip present flag, [1..4] clip x,y,w,h, [5..6] horizontal and
	 * vertical scale, [7] position present flag, [8..9] position x,y. Slot [10] is never written
	 * here, so it is sent as 0.
	 */
	private static float[] serializeVideoTransformation(
		VideoTransformation VT) {
			
		float[] fSrc = new float[m_nVideoTransformTrunkSize];

		if ( (null==fSrc) || (null==VT) )
			return null;
		
		// A new float array already holds zeros; this loop only makes the starting state explicit.
		for (int i=0;i<fSrc.length;i++)
			fSrc[i] = 0.0f;

		/* getClipRegion part */
		Rectangle rectClip = VT.getClipRegion();
		if (null!=rectClip) {
			fSrc[0] = 1.0f;
			fSrc[1] = rectClip.x;
			fSrc[2] = rectClip.y;
			fSrc[3] = rectClip.width;
			fSrc[4] = rectClip.height;
		} else
			fSrc[0] = 0.0f;
	
		/* getScalingFactors part */
		float[] fScaleFactors = VT.getScalingFactors();
		// Anything other than exactly two scaling factors is sent as 1.0 on both axes.
		if ( (null!=fScaleFactors) && (2==fScaleFactors.length) ) {	
			fSrc[5] = fScaleFactors[0];
			fSrc[6] = fScaleFactors[1];
		} else {
			fSrc[5] = 1.0f;
			fSrc[6] = 1.0f;
		}
			
		/* getVideoPosition part */
		HScreenPoint screenPoint = VT.getVideoPosition();
		if (null!=screenPoint) {
			fSrc[7] = 1.0f;
			fSrc[8] = screenPoint.x;
			fSrc[9] = screenPoint.y;
		} else
			fSrc[7] = 0.0f;
		
		return fSrc;
	}

	/*
	 * if deserializeVideoTransformation failed, we will still return a default VideoTransformation
	 */
	private static VideoTransformation deserializeVideoTransformation(
		float[] fSrc)  {
			
		// A malformed native result decodes as no clip, unit scale and no position.
		if ( (fSrc == null) || (fSrc.length != m_nVideoTransformTrunkSize) ) {
			return new VideoTransformation(
					null,
					1.0f, 1.0f,
					null);
		}
		
		Rectangle rectClip = null;
		// The flag is tested against exactly 1.0f, so any other nonzero flag value also means the
		// clip is absent.
		if (fSrc[0] == 1.0f) {
			// Float coordinates are truncated toward zero when cast to int, so 10.9 becomes 10.
			rectClip = new Rectangle(
				(int)fSrc[1],
				(int)fSrc[2],
				(int)fSrc[3],
				(int)fSrc[4]
			);
		}

		HScreenPoint screenPoint = null;
		if (fSrc[7] == 1.0f) {
			screenPoint = new HScreenPoint(fSrc[8], fSrc[9]);
		}

		return new VideoTransformation(
			rectClip,
			fSrc[5], fSrc[6],
			screenPoint);	
	}

	/* call native c method to get video transformation */
	private static native float[] pGetVideoTransformation(
		long nativeContextID, int nPlaneType);

	/* call native c method to set video transformation */
	private static native boolean pSetVideoTransformation(
		long nativeContextID, int nPlaneType,
		float[] iVideoTransformation);
	
	/* call native c method to reset video transformation */
	private static native boolean pResetVideoTransformation(
		long nativeContextID, int nPlaneType);

	/* SDK support -- end -- some property of VideoTransformation */
	
	/* SDK support -- start -- is the ScreenKeepResolution*/
	
	private static native boolean pGetScreenKeepResolution(
		long nativeContextID);
	
	private static native void pSetScreenKeepResolution(
		long nativeContextID, boolean bKeepResolution);
	
	/* SDK support -- end -- is the ScreenKeepResolution*/
	
	/* SDK support -- start -- output mode */
	
	private static native boolean pIs3DOutputMode(long nativeContextID);
	private static native boolean pSetVideoProperty(long nativeContextID, int nS3DProperty);
	private static native boolean pSet3DOutputMode(long nativeContextID, boolean b3D);
	
	/* SDK support -- end -- output mode */
	
	public static AWTVideoSize getAWTVideoSize(int nPlaneType) {	
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		// Only the native call and the decoding run under the lock. The context id is read before
		// the lock is taken.
		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			int[] iRet = pGetAWTVideoSize(lNativeContextID, nPlaneType);
			
			if (DEBUG)
				BDJTrace.info("return " + iRet + " ___");

			/* decode the native return */
			return deserializeAWTVideoSize(iRet);
		}
	}

	public static boolean setGraphicsOffsetValue(int nValue) {
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			boolean bRet = pSetGraphicsOffsetValue(lNativeContextID, nValue);
			
			if (DEBUG)
				BDJTrace.info("return " + bRet + " ___");
			
			/* decode the native return */
			return bRet;
		}
	}
	
	public static int getGraphicsOffsetValue() {
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			int iRet = pGetGraphicsOffsetValue(lNativeContextID);
			
			if (DEBUG)
				BDJTrace.info("return " + iRet + " ___");
			
			/* decode the native return */
			return iRet;
		}	
	}
	
	public static boolean activatePlane(int nPlaneType) {
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			boolean bRet = pActivatePlane(lNativeContextID, nPlaneType);
			
			if (DEBUG)
				BDJTrace.info("return " + bRet + " ___");
			
			/* decode the native return */
			return bRet;
		}
	}
	
	public static boolean inactivatePlane(int nPlaneType) {
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			boolean bRet = pInactivatePlane(lNativeContextID, nPlaneType);
			
			if (DEBUG)
				BDJTrace.info("return " + bRet + " ___");
			
			/* decode the native return */
			return bRet;
		}
	}
	
	public static boolean setS3DProperty(int nPlaneType, S3DProperty S3DProp) {
		/* map the property to its native value */
		int nS3DProperty = 0;
		// A null or unrecognised property falls through and is sent as 0, the same value as
		// TWOD_OUTPUT.
		if (S3DProperty.TWOD_OUTPUT == S3DProp)
			nS3DProperty = S3D_ROPERTY_TWOD_OUTPUT;
		else if (S3DProperty.ONE_PLANE == S3DProp)
			nS3DProperty = S3D_PROPERTY_ONE_PLANE;
		else if (S3DProperty.TWO_PLANES == S3DProp)
			nS3DProperty = S3D_PROPERTY_TWO_PLANES;

		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			boolean bRet = pSetS3DProperty(
				lNativeContextID, nPlaneType, nS3DProperty);
			
			if (DEBUG)
				BDJTrace.info("return " + bRet + " ___");
			
			/* decode the native return */
			return bRet;
		}
	}
	
	public static S3DProperty getS3DProperty(int nPlaneType) {
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			int nRet = pGetS3DProperty(lNativeContextID, nPlaneType);
			
			if (DEBUG)
				BDJTrace.info("return " + nRet + " ___");
			
			/* decode the native return */
			S3DProperty S3DProp = null;
			// Any unknown native value decodes as TWO_PLANES. ScreenConfiguration.deserialize uses
			// TWOD_OUTPUT for the same case.
			switch (nRet) {
				case S3D_ROPERTY_TWOD_OUTPUT:
					S3DProp = S3DProperty.TWOD_OUTPUT;
					break;
				case S3D_PROPERTY_ONE_PLANE:
					S3DProp = S3DProperty.ONE_PLANE;
					break;
				case S3D_PROPERTY_TWO_PLANES:
					S3DProp = S3DProperty.TWO_PLANES;
					break;
				default:
					S3DProp = S3DProperty.TWO_PLANES;
					break;
			}
			
			return S3DProp;
		}
	}
	
	public static boolean is3DOutputMode() {
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			boolean bRet = pIs3DOutputMode(lNativeContextID);
			
			if (DEBUG)
				BDJTrace.info("return " + bRet + " ___");
			
			/* decode the native return */
			return bRet;
		}
	}
	
	public static boolean set3DOutputMode(boolean b3DOutputMode) {
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			boolean bRet = pSet3DOutputMode(lNativeContextID, b3DOutputMode);
			
			if (DEBUG)
				BDJTrace.info("return " + bRet + " ___");
			
			/* decode the native return */
			return bRet;
		}
	}
	
	public static boolean setVideoProperty(S3DProperty S3DProp) {
		/* map the property to its native value */
		int nS3DProperty = 0;
		if (S3DProperty.TWOD_OUTPUT == S3DProp)
			nS3DProperty = S3D_ROPERTY_TWOD_OUTPUT;
		else if (S3DProperty.ONE_PLANE == S3DProp)
			nS3DProperty = S3D_PROPERTY_ONE_PLANE;
		else if (S3DProperty.TWO_PLANES == S3DProp)
			nS3DProperty = S3D_PROPERTY_TWO_PLANES;

		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			boolean bRet = pSetVideoProperty(lNativeContextID, nS3DProperty);
			
			if (DEBUG)
				BDJTrace.info("return " + bRet + " ___");
			
			/* decode the native return */
			return bRet;
		}
	}
	
	/**
	 * Takes the class monitor as well as the native lock. The lock order is class monitor first,
	 * then native lock, the same as in setScreenKeepResolution.
	 */
	public synchronized static boolean getScreenKeepResolution() {
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			boolean bRet = pGetScreenKeepResolution(lNativeContextID);
			
			if (DEBUG)
				BDJTrace.info("return " + bRet + " ___");
			
			/* decode the native return */
			return bRet;
		}
	}
	
	public static boolean isVideoTransformation(int nPlaneType) {
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			float[] fRet = pGetVideoTransformation(lNativeContextID, nPlaneType);
			
			if (DEBUG)
				BDJTrace.info("return " + fRet + " ___");
			
			/* decode the native return */
			if (fRet == null || fRet.length != m_nVideoTransformTrunkSize)
				return false;

			// Reads native slot [10], which deserializeVideoTransformation ignores. Any positive
			// value counts as an active transformation.
			if (fRet[10] > 0.0f)
				return true;

			return false;
		}
	}
	
	public static VideoTransformation getVideoTransformation(int nPlaneType) {
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			float[] fRet = pGetVideoTransformation(lNativeContextID, nPlaneType);
			
			if (DEBUG)
				BDJTrace.info("return " + fRet + " ___");
			
			/* decode the native return */
			return deserializeVideoTransformation(fRet);
		}
	}
	
	public static ScreenConfiguration getScreenConfiguration(int nPlaneType) {
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			float[] fSrc = pGetScreenConfiguration(lNativeContextID, nPlaneType);
			
			if (DEBUG)
				BDJTrace.info("return " + fSrc + " ___");

			/* decode the native return */
			ScreenConfiguration SC = new ScreenConfiguration();
			// A null or wrongly sized native array returns null here, unlike the AWTVideoSize and
			// VideoTransformation getters, which return defaults.
			if ( false == SC.deserialize(fSrc) ) {
				if (DEBUG)
					BDJTrace.info("getScreenConfiguration failed!!");
				
				return null;
			}

			return SC;
		}
	}
	
	public static boolean isPlaneScaling(int nPlaneType) {
		// The NullPointerException catch covers a null transformation or null scaling factors and
		// reports "not scaling". A wrong-length array would still throw
		// ArrayIndexOutOfBoundsException.
		try {
			VideoTransformation vt = getVideoTransformation(nPlaneType);
			float[] fScaling = vt.getScalingFactors();
			// The comparison is exact, so 0.9999 counts as scaling.
			if ((fScaling[0] == 1.0) && (fScaling[1] == 1.0))
				return false;
		} catch (NullPointerException e) {
			return false;
		}

		if (DEBUG)
			BDJTrace.info("return true ___");

		return true;
	}
	
	public static boolean setAWTVideoSize(AWTVideoSize videoSize, int nPlaneType) {
		if (videoSize == null) {
			if (DEBUG)
				BDJTrace.info("return false ___");
			
			return false;
		}
		
		/* encode the args */
		int[] iAWTVideoSize = serializeAWTVideoSize(videoSize);
		if (null == iAWTVideoSize) {
			return false;
		}

		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {		
			/* call native c method */
			boolean bRet = pSetAWTVideoSize(
				lNativeContextID, nPlaneType, iAWTVideoSize);
			
			if (DEBUG)
				BDJTrace.info("return " + bRet + " ___");
			
			/* decode the native return */
			return bRet;
		}
		
	}
	
	public synchronized static void setScreenKeepResolution(boolean bKeepResolution) {		
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {		
			/* call native c method */
			pSetScreenKeepResolution(lNativeContextID, bKeepResolution);
		}
	}
	
	public static boolean setVideoTransformation(
		VideoTransformation videoTransform, int nPlaneType) {

		/* encode the args */
		float[] fVideoTransform = serializeVideoTransformation(videoTransform);
		if (null == fVideoTransform) {
			return false;
		}
		
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			boolean bRet = pSetVideoTransformation(
				lNativeContextID, nPlaneType, fVideoTransform);
			
			if (DEBUG)
				BDJTrace.info("return " + bRet + " ___");
			
			/* decode the native return */
			return bRet;
		}
		
	}
	
	public static boolean resetVideoTransformation(int nPlaneType) {
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();

		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			boolean bRet = pResetVideoTransformation(lNativeContextID, nPlaneType);
			
			if (DEBUG)
				BDJTrace.info("return " + bRet + " ___");
			
			/* decode the native return */
			return bRet;
		}
	}
	
	public static boolean setScreenConfiguration(
		ScreenConfiguration screenConf, int nPlaneType, boolean bSyncResolution) {
			
		if (null == screenConf)
			return false;
		
		/* encode the args */
		float[] fScreenConfig = screenConf.serialize();
		if (null == fScreenConfig)
			return false;
		
		/* get the handle */
		long lNativeContextID = MainXletContext.getNativeContextID();
		
		synchronized ( MainXletContext.getNativeLock() ) {
			/* call native c method */
			boolean bRet = pSetScreenConfiguration(
				lNativeContextID, nPlaneType, fScreenConfig, bSyncResolution);
			
			if (DEBUG)
				BDJTrace.info(
					"nPlaneType=" + nPlaneType +
					", S3DProperty=" + fScreenConfig[14] +
					", bSyncResolution=" + bSyncResolution +
					", return=" + bRet);
			
			/* decode the native return */
			return bRet;
		}	
	}
	
	public static boolean setAllScreenConfiguration(
		ScreenConfiguration[] rrScreenConfig, int nNumberOfPlanes) {
			
		// Zero planes returns success without calling native code.
		if (nNumberOfPlanes == 0)
			return true;
		
		// The buffer holds nNumberOfPlanes records of 16 floats each. Null entries are skipped and
		// packed together, so the unused tail stays zero, yet nNumberOfPlanes is still sent as the
		// count. A negative count throws NegativeArraySizeException, and an array shorter than the
		// count throws ArrayIndexOutOfBoundsException.
		float[] fSrc = new float[
			nNumberOfPlanes *  m_nScreenConfigurationTrunksize];
		
		int nFloatSrcIndex = 0;
		for(int i = 0; i < nNumberOfPlanes; i++) {
			if (null == rrScreenConfig[i])
				continue;
			
			float[] ftemp = rrScreenConfig[i].serialize();
			// One failed serialize aborts the whole batch before any native call is made.
			if(null == ftemp) {
				return false;
			}
			
			for(int j = 0; j < ftemp.length; j++) {
				fSrc[nFloatSrcIndex++] = ftemp[j];
			}
		}
		
		long lNativeContextID = MainXletContext.getNativeContextID();
		
		synchronized ( MainXletContext.getNativeLock() ) {
			boolean bRet = pSetAllScreenConfiguration(
				lNativeContextID, fSrc, nNumberOfPlanes);
			
			if (DEBUG)
				BDJTrace.info("setAllScreenConfiguration() return=" + bRet);
			
			return bRet;
		}	
	}
	
	private BDJPlaneControlHelper() {
		super();
	} /* BDJPlaneControlHelper() */
	
	/**
	 * The number of float's, which need in serialize() and deserialize()
	 */
	public static final int m_nScreenConfigurationTrunksize = 16;
}
