/*
 * Stores the two Dimension objects exactly as passed, without copying, and the getters return
 * those same objects, so a caller changing one changes what this attribute reports.
 */
package com.cl.bdj.helper;

import java.awt.Dimension;

/**
 * The resolution and aspect ratio of a video stream.
 */
public final class VideoAttribute {

	private Dimension m_VideoResolution;

	private Dimension m_VideoAspectRatio;

	public VideoAttribute(Dimension resolution, Dimension aspectRatio) {
		m_VideoResolution = resolution;
		m_VideoAspectRatio = aspectRatio;
	}

	public Dimension getVideoResolution() {
		return m_VideoResolution;
	}

	public Dimension getVideoAspectRatio() {
		return m_VideoAspectRatio;
	}
}
