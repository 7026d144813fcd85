package org.havi.ui;

/**
 * An area of the screen in normalized coordinates, (0, 0, 1, 1) being the full screen. Two
 * rectangles are equal when their four fields are equal.
 */
public class HScreenRectangle
{
  /**
   * No range is checked, so values outside 0 to 1 are kept as given.
   */
  public float x;
  public float y;
  public float width;
  public float height;

  public HScreenRectangle(float x, float y, float width, float height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof HScreenRectangle))
      return false;
    HScreenRectangle rectangle = (HScreenRectangle)o;
    // Floats are compared with ==, so 0.0f equals -0.0f and NaN never equals itself.
    return (this.x == rectangle.x) && (this.y == rectangle.y) && (this.width == rectangle.width) && (this.height == rectangle.height);
  }
}
