package com.cl.bdj.helper;

import java.awt.Dimension;

import org.blurayx.s3d.ui.S3DProperty;
import org.havi.ui.HScreenRectangle;

/**
 * A mutable value holder whose serialize and deserialize must match the 16-float layout used by
 * BDJPlaneControlHelper and the native side.
 */
public final class ScreenConfiguration {
	/**
	 * The property of pixel resolution
	 */
	private Dimension m_PixelResolution = null;

	/**
	 * The property of frame aspect ratio
	 */
	private Dimension m_FrameAspectRatio = null;

	/**
	 * The property of pixel aspect ratio
	 */
	private Dimension m_PixelAspectRatio = null;

	/**
	 * The property of 3D output
	 */
	private S3DProperty m_S3DProperty = S3DProperty.TWOD_OUTPUT;

	/**
	 * The property of screen area
	 */
	private HScreenRectangle m_ScreenArea = null;

	/**
	 * The property of plane type
	 */
	private int m_PlaneType = BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO;

	/**
	 * These codes must match the constants of the same name in BDJPlaneControlHelper, because both
	 * sides exchange the same numbers.
	 */
	private final static int S3D_ROPERTY_TWOD_OUTPUT = 0;
	private final static int S3D_PROPERTY_ONE_PLANE = 1;
	private final static int S3D_PROPERTY_TWO_PLANES = 2;

	/**
	 * Gets the resolution in pixel_resolution property
	 * 
	 * @return resolution
	 */
	public Dimension getPixelResolution() {
		return m_PixelResolution;
	}

	/**
	 * Gets the ratio in frame_aspect_ratio property
	 * 
	 * @return ratio
	 */
	public Dimension getFrameAspectRatio() {
		return m_FrameAspectRatio;
	}

	/**
	 * Gets the ratio in pixel_aspect_ratio property
	 * 
	 * @return ratio
	 */
	public Dimension getPixelAspectRatio() {
		return m_PixelAspectRatio;
	}

	/**
	 * Gets the rectangle in screen_area property
	 * 
	 * @return rectangle
	 */
	public HScreenRectangle getScreenArea() {
		return m_ScreenArea;
	}

	/**
	 * Gets the value of the s3d_property property
	 * 
	 * @return property
	 */
	public S3DProperty getS3DProperty() {
		return m_S3DProperty;
	}

	/**
	 * Gets the value of the plane_type property
	 * 
	 * @return type
	 */
	public int getPlaneType() {
		return m_PlaneType;
	}

	/**
	 * Sets the resolution in pixel_resolution property
	 * 
	 * @param res
	 *            resolution
	 */
	public void setPixelResolution(final Dimension res) {
		// Stores a clone, so later changes to the caller's Dimension do not leak in.
		if (null != res)
			m_PixelResolution = (Dimension) res.clone();
		else
			m_PixelResolution = null;
	}

	/**
	 * Sets the ratio in frame_aspect_ratio property
	 * 
	 * @param ratio
	 *            the ratio
	 */
	public void setFrameAspectRatio(final Dimension ratio) {
		if (null != ratio)
			m_FrameAspectRatio = (Dimension) ratio.clone();
		else
			m_FrameAspectRatio = null;
	}

	/**
	 * Sets the ratio in pixel_aspect_ratio property
	 * 
	 * @param ratio
	 *            the ratio
	 */
	public void setPixelAspectRatio(final Dimension ratio) {
		if (null != ratio)
			m_PixelAspectRatio = (Dimension) ratio.clone();
		else
			m_PixelAspectRatio = null;
	}

	/**
	 * Sets the rectangle in screen_area property
	 * 
	 * @param rect
	 *            the rectangle
	 */
	public void setScreenArea(final HScreenRectangle rect) {
		if (null != rect)
			m_ScreenArea = new HScreenRectangle(
				rect.x, rect.y, rect.width, rect.height);
		else
			m_ScreenArea = null;
	}

	/**
	 * Sets the value of the s3d_property property
	 * 
	 * @param property
	 */
	public void setS3DProperty(S3DProperty property) {
		// Stored as given, including null. A null property serializes slot 14 as 0, which reads
		// back as TWOD_OUTPUT.
		m_S3DProperty = property;
	}

	/**
	 * Sets the value of the plane_type property
	 * 
	 * @param type
	 *            the type
	 */
	public void setPlaneType(final int type) {
		m_PlaneType = type;
	}

	/**
	 * serialize
	 * use float[] to record the variables
	 * 
	 * @return float array
	 */
	float[] serialize() {
		// Layout of the 16 floats: [0] resolution flag, [1..2] resolution w,h, [3] pixel aspect
		// flag, [4..5] pixel aspect w,h, [6] frame aspect flag, [7..8] frame aspect w,h, [9]
		// screen area flag, [10..13] area x,y,w,h, [14] S3D code, [15] plane type. Each flag is 1
		// when present and 0 when absent.
		float[] fSrc = new float[
			BDJPlaneControlHelper.m_nScreenConfigurationTrunksize];

		if (null == fSrc)
			return null;

		for(int i=0;i<fSrc.length;i++)
			fSrc[i] = 0.0f;

		/* set pixel resolution */
		if (null!=m_PixelResolution) {
			fSrc[0]= 1.0f;
			fSrc[1]= m_PixelResolution.width;
			fSrc[2]= m_PixelResolution.height;
		} else
			fSrc[0]= 0.0f;

		/* set pixel aspect ratio */
		if (null!=m_PixelAspectRatio) {
			fSrc[3]= 1.0f;
			fSrc[4]= m_PixelAspectRatio.width;
			fSrc[5]= m_PixelAspectRatio.height;
		} else
			fSrc[3] = 0.0f;
			
		/* set frame aspect ratio */
		if (null!=m_FrameAspectRatio) {
			fSrc[6]= 1.0f;
			fSrc[7]= m_FrameAspectRatio.width;
			fSrc[8]= m_FrameAspectRatio.height;
		} else
			fSrc[6] = 0.0f;
		
		/* set screen area */
		if (null!=m_ScreenArea) {
			fSrc[9]  = 1.0f;
			fSrc[10] = m_ScreenArea.x;
			fSrc[11] = m_ScreenArea.y;
			fSrc[12] = m_ScreenArea.width;
			fSrc[13] = m_ScreenArea.height;
		} else
			fSrc[9] = 0.0f;
				
		/* set S3DProperty */
		if (S3DProperty.TWOD_OUTPUT == m_S3DProperty)
			fSrc[14] = S3D_ROPERTY_TWOD_OUTPUT;
		else if (S3DProperty.ONE_PLANE == m_S3DProperty)
			fSrc[14] = S3D_PROPERTY_ONE_PLANE;
		else if (S3DProperty.TWO_PLANES == m_S3DProperty)
			fSrc[14] = S3D_PROPERTY_TWO_PLANES;
				
		/* set PlaneType */
		fSrc[15] = m_PlaneType;
		
		return fSrc;
	}

	/**
	 * deserialize
	 * use the float[] to set the variables
	 * 
	 * @param fSrc float array
	 * 
	 * @return false if the array is null or has the wrong length
	 */
	boolean deserialize(final float[] fSrc) {
		if (null == fSrc)
			return false;

		// A length check against exactly 16 prevents reading past the end of a short array.
		if (BDJPlaneControlHelper.m_nScreenConfigurationTrunksize != fSrc.length)
			return false;

		/* set pixel resolution */
		if(fSrc[0]!=0.0f) {
			setPixelResolution(new Dimension((int)fSrc[1], (int)fSrc[2]));
		} else {
			setPixelResolution(null);
		}
		
		/* set pixel aspect ratio */
		if(fSrc[3]!=0.0f) {
			setPixelAspectRatio(new Dimension((int)fSrc[4], (int)fSrc[5]));
		} else {
			setPixelAspectRatio(null);
		}

		/* set frame aspect ratio */
		if(fSrc[6]!=0.0f) {
			setFrameAspectRatio(new Dimension((int)fSrc[7], (int)fSrc[8]));
		} else {
			setFrameAspectRatio(null);
		}
		
		/* set screen area */
		if (fSrc[9]!=0.0f) {
			setScreenArea(new HScreenRectangle(
				fSrc[10], fSrc[11], fSrc[12], fSrc[13]));
		} else {
			setScreenArea(null);
		}
				
		/* set S3DProperty */
		if (S3D_ROPERTY_TWOD_OUTPUT == fSrc[14])
			m_S3DProperty = S3DProperty.TWOD_OUTPUT;
		else if (S3D_PROPERTY_ONE_PLANE == fSrc[14])
			m_S3DProperty = S3DProperty.ONE_PLANE;
		else if (S3D_PROPERTY_TWO_PLANES == fSrc[14])
			m_S3DProperty = S3DProperty.TWO_PLANES;
		else /* exception handle: if value error, use default */
			m_S3DProperty = S3DProperty.TWOD_OUTPUT;
					
		/* set PlaneType */
		m_PlaneType = (int)fSrc[15];
		
		return true;
	}
}
