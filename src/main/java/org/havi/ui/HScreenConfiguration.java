/*
 * Value object for one device setting. Its constructor and filler are package-private, so only
 * code in org.havi.ui can build or refill it, always from a template's preference objects.
 */
package org.havi.ui;

import java.awt.Dimension;
import java.util.Objects;

/**
 * The pixel resolution, pixel aspect ratio and screen area that a device shows, as taken from a
 * template's preferences 8, 7 and 9.
 */
public abstract class HScreenConfiguration
{
  private Dimension m_pixelResolution;
  private Dimension m_pixelAspectRatio;
  private HScreenRectangle m_screenArea;

  HScreenConfiguration()
  {
  }

  void setHScreenConfiguration(HScreenConfigTemplate template)
  {
    // Each cast throws ClassCastException if the template holds another type at 8, 7 or 9; an
    // unset preference is stored as null.
    this.m_pixelResolution = (Dimension)template.getPreferenceObject(8);
    this.m_pixelAspectRatio = (Dimension)template.getPreferenceObject(7);
    this.m_screenArea = (HScreenRectangle)template.getPreferenceObject(9);
  }

  public Dimension getPixelResolution()
  {
    return this.m_pixelResolution;
  }

  public Dimension getPixelAspectRatio()
  {
    return this.m_pixelAspectRatio;
  }

  public HScreenRectangle getScreenArea()
  {
    return this.m_screenArea;
  }

  public boolean equals(Object o)
  {
    // instanceof is used rather than a class check, so at this level two configurations of
    // different device types with equal values compare equal; null gives false.
    if (!(o instanceof HScreenConfiguration))
      return false;
    HScreenConfiguration configuration = (HScreenConfiguration)o;
    // Objects.equals lets two unset fields match, so configurations with null values can still be
    // equal.
    return Objects.equals(this.m_pixelResolution, configuration.m_pixelResolution) && 
      Objects.equals(this.m_pixelAspectRatio, configuration.m_pixelAspectRatio) && 
      Objects.equals(this.m_screenArea, configuration.m_screenArea);
  }
}
