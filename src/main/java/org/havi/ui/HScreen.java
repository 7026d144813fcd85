/*
 * Builds the single screen when the class loads, and its three devices with it. Each getter
 * therefore returns the same device object on every call, so listeners and reservations made
 * through one caller are seen by all others.
 */
package org.havi.ui;

import com.cl.bdj.ui.BDJHBackgroundDevice;
import com.cl.bdj.ui.BDJHGraphicsDevice;
import com.cl.bdj.ui.BDJHVideoDevice;

/**
 * The one screen of the player, with its graphics, video and background devices.
 */
public class HScreen
{
  private static HScreen s_defaultScreen = new HScreen();

  private HGraphicsDevice m_graphicsDevice = new BDJHGraphicsDevice();
  private HVideoDevice m_videoDevice = new BDJHVideoDevice();
  private HBackgroundDevice m_backgroundDevice = new BDJHBackgroundDevice();

  /**
   * Private, so getDefaultHScreen's instance is the only screen there is.
   */
  private HScreen()
  {
  }

  public static HScreen getDefaultHScreen()
  {
    return s_defaultScreen;
  }

  public HGraphicsDevice getDefaultHGraphicsDevice()
  {
    return this.m_graphicsDevice;
  }

  public HVideoDevice getDefaultHVideoDevice()
  {
    return this.m_videoDevice;
  }

  public HBackgroundDevice getDefaultHBackgroundDevice()
  {
    return this.m_backgroundDevice;
  }
}
