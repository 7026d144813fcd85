/*
 * Graphics-plane screen device that narrows the lookups inherited from HScreenDevice to graphics
 * types. getBestConfiguration wraps the single template in an array for getBestConfig, and
 * getConfigurations copies the current output mode's configurations into a typed array.
 */
package org.havi.ui;

/**
 * The current and default configurations are set by the platform's device.
 */
public class HGraphicsDevice extends HScreenDevice
{
  protected HGraphicsConfiguration m_currentConfiguration;
  protected HGraphicsConfiguration m_defaultConfiguration;

  protected HGraphicsDevice()
  {
  }

  public HGraphicsConfiguration getCurrentConfiguration()
  {
    return this.m_currentConfiguration;
  }

  public HGraphicsConfiguration getDefaultConfiguration()
  {
    return this.m_defaultConfiguration;
  }

  public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate template)
  {
    return (HGraphicsConfiguration)getBestConfig(new HScreenConfigTemplate[] { template });
  }

  public HGraphicsConfiguration[] getConfigurations()
  {
    // Because the empty array is HGraphicsConfiguration[], toArray returns an array of that
    // runtime type, so the cast holds.
    return (HGraphicsConfiguration[])getCurrentOutputModeConfigs().toArray(new HGraphicsConfiguration[0]);
  }
}
