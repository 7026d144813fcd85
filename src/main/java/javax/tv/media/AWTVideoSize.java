package javax.tv.media;

import java.awt.Rectangle;

/**
 * The source area of the video and the destination area it is shown in, in AWT coordinates.
 */
public class AWTVideoSize
{
  private Rectangle m_source;
  private Rectangle m_destination;

  public AWTVideoSize(Rectangle source, Rectangle destination)
  {
    // The rectangles are kept as given, so later changes by the caller show through the getters.
    this.m_source = source;
    this.m_destination = destination;
  }

  public Rectangle getSource()
  {
    return this.m_source;
  }

  public Rectangle getDestination()
  {
    return this.m_destination;
  }
}
