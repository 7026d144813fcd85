package org.havi.ui.event;

import java.util.EventObject;

import org.havi.ui.HScreenConfiguration;
import org.havi.ui.HScreenDevice;

/**
 * Tells that a device (the source) has taken a new configuration.
 */
public class HScreenConfigurationEvent extends EventObject
{
  private HScreenConfiguration m_configuration;

  public HScreenConfigurationEvent(HScreenDevice source, HScreenConfiguration configuration)
  {
    // EventObject throws IllegalArgumentException on a null source, so a device must be given.
    super(source);
    this.m_configuration = configuration;
  }

  public HScreenConfiguration getConfiguration()
  {
    return this.m_configuration;
  }
}
