package org.dvb.media;

import java.awt.Rectangle;

import org.havi.ui.HScreenPoint;

/**
 * A clip region of the video, its horizontal and vertical scaling and its position on the
 * screen. The clip and the position may be null.
 */
public class VideoTransformation
{
  private Rectangle m_clipRegion;
  private float[] m_scalingFactors;
  private HScreenPoint m_videoPosition;

  public VideoTransformation(Rectangle clipRect, float horizontalScalingFactor, float verticalScalingFactor, HScreenPoint location)
  {
    this.m_clipRegion = clipRect;
    // Index 0 is horizontal and 1 is vertical. getScalingFactors returns this same array, so
    // changes made to it alter the transformation.
    this.m_scalingFactors = new float[] { horizontalScalingFactor, verticalScalingFactor };
    this.m_videoPosition = location;
  }

  public Rectangle getClipRegion()
  {
    return this.m_clipRegion;
  }

  public float[] getScalingFactors()
  {
    return this.m_scalingFactors;
  }

  public HScreenPoint getVideoPosition()
  {
    return this.m_videoPosition;
  }
}
