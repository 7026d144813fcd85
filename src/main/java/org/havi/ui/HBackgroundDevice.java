/*
 * Getters return whatever configurations a subclass stored in the two fields; the searches defer
 * to HScreenDevice, getBestConfig for one template and getCurrentOutputModeConfigs for the list.
 */
package org.havi.ui;

/**
 * The current and default configurations are set by the platform's device.
 */
public class HBackgroundDevice extends HScreenDevice
{
  protected HBackgroundConfiguration m_currentConfiguration;
  protected HBackgroundConfiguration m_defaultConfiguration;

  protected HBackgroundDevice()
  {
  }

  public HBackgroundConfiguration getCurrentConfiguration()
  {
    return this.m_currentConfiguration;
  }

  public HBackgroundConfiguration getDefaultConfiguration()
  {
    return this.m_defaultConfiguration;
  }

  public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate template)
  {
    // The single template is wrapped in an array; the cast needs getBestConfig to return a
    // background configuration or null.
    return (HBackgroundConfiguration)getBestConfig(new HScreenConfigTemplate[] { template });
  }

  public HBackgroundConfiguration[] getConfigurations()
  {
    return (HBackgroundConfiguration[])getCurrentOutputModeConfigs().toArray(new HBackgroundConfiguration[0]);
  }
}
