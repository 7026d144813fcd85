package org.havi.ui;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * An image for the background plane, read from a file. Its id is -1 until a load decodes the
 * file, then a number of its own.
 */
public class HBackgroundImage
{
  private static int s_nextImageID = 0;

  private String m_filename;
  private int m_imageID = -1;

  public HBackgroundImage(String filename)
  {
    this.m_filename = filename;
  }

  /**
   * A file that cannot be read is an IOException. A file that is read but not decoded leaves the
   * id as it was.
   */
  public void blockingLoad()
    throws IOException
  {
    // Decoding happens before the lock, so a slow read does not hold up ids for other images.
    if (ImageIO.read(new File(this.m_filename)) == null)
      return;
    // The class lock guards the shared counter. Ids start at 1, and a second load keeps the first
    // id.
    synchronized (HBackgroundImage.class)
    {
      if (this.m_imageID == -1)
        this.m_imageID = ++s_nextImageID;
    }
  }

  public int getImageID()
  {
    return this.m_imageID;
  }
}
