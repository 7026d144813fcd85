/*
 * Resource status event sent when a screen device is reserved.
 */
package org.havi.ui.event;

import org.davic.resources.ResourceStatusEvent;

public class HScreenDeviceReservedEvent extends ResourceStatusEvent
{
  public HScreenDeviceReservedEvent(Object source)
  {
    super(source);
  }
}
