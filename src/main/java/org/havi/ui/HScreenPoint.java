package org.havi.ui;

/**
 * A point of the screen in normalized coordinates.
 */
public class HScreenPoint
{
  /**
   * Normalized coordinates, with no range enforced.
   */
  public float x;
  public float y;

  public HScreenPoint(float x, float y)
  {
    this.x = x;
    this.y = y;
  }
}
