/*
 * A graphics configuration pairs one graphics device with its own template, also registered with
 * the HScreenConfiguration base; it follows HBackgroundConfiguration but has no painting method.
 */
package org.havi.ui;

import org.blurayx.s3d.ui.HGraphicsConfigTemplateS3D;

public class HGraphicsConfiguration extends HScreenConfiguration
{
  private HGraphicsDevice m_associatedDevice;
  protected HGraphicsConfigTemplate m_template = null;

  protected HGraphicsConfiguration(HGraphicsDevice device, HGraphicsConfigTemplate template)
  {
    this.m_associatedDevice = device;
    if (template != null)
      this.m_template = ((HGraphicsConfigTemplate)template.getNewInstance());
    else {
      // With no template it takes an empty S3D graphics template, so getConfigTemplate and equals
      // always find m_template set.
      this.m_template = new HGraphicsConfigTemplateS3D();
    }
    setHScreenConfiguration(this.m_template);
  }

  public HGraphicsConfigTemplate getConfigTemplate()
  {
    return (HGraphicsConfigTemplate)this.m_template.getNewInstance();
  }

  public HGraphicsDevice getDevice()
  {
    return this.m_associatedDevice;
  }

  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (!(o instanceof HGraphicsConfiguration)) {
      return false;
    }

    HGraphicsConfiguration configuration = (HGraphicsConfiguration)o;
    // Two configurations are equal only with the same device object, equal templates and an equal
    // HScreenConfiguration state, checked in that order.
    if (this.m_associatedDevice != configuration.getDevice()) {
      return false;
    }
    if (!this.m_template.equals(configuration.getConfigTemplate())) {
      return false;
    }
    return super.equals(configuration);
  }
}
