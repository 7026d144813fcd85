/*
 * Callback through which a device hands each configuration-change event to report.
 */
package org.havi.ui.event;

import java.util.EventListener;

public interface HScreenConfigurationListener extends EventListener
{
  public void report(HScreenConfigurationEvent event);
}
