/*
 * Resource status event sent when a screen device is released.
 */
package org.havi.ui.event;

import org.davic.resources.ResourceStatusEvent;

public class HScreenDeviceReleasedEvent extends ResourceStatusEvent
{
  public HScreenDeviceReleasedEvent(Object source)
  {
    super(source);
  }
}
