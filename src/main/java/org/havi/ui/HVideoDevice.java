/*
 * Video-plane screen device that narrows the lookups inherited from HScreenDevice to video types.
 * It wraps one template in an array for getBestConfig and copies the current output mode's list
 * into a typed array.
 */
package org.havi.ui;

/**
 * The current and default configurations are set by the platform's device.
 */
public class HVideoDevice extends HScreenDevice
{
  protected HVideoConfiguration m_currentConfiguration;
  protected HVideoConfiguration m_defaultConfiguration;

  protected HVideoDevice()
  {
  }

  public HVideoConfiguration getCurrentConfiguration()
  {
    return this.m_currentConfiguration;
  }

  public HVideoConfiguration getDefaultConfiguration()
  {
    return this.m_defaultConfiguration;
  }

  public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate template)
  {
    return (HVideoConfiguration)getBestConfig(new HScreenConfigTemplate[] { template });
  }

  public HVideoConfiguration[] getConfigurations()
  {
    // The HVideoConfiguration[] argument fixes the runtime type of the returned array, so the cast
    // holds.
    return (HVideoConfiguration[])getCurrentOutputModeConfigs().toArray(new HVideoConfiguration[0]);
  }
}
