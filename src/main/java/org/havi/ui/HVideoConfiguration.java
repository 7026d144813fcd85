/*
 * Video configuration tied to one video device, keeping its own template instance made through
 * getNewInstance. keepResolution is derived from preference 16 when the configuration is built.
 * is3DConfiguration and equals read that stored template.
 */
package org.havi.ui;

import org.blurayx.s3d.ui.HVideoConfigTemplateS3D;
import org.blurayx.s3d.ui.S3DProperty;

public class HVideoConfiguration extends HScreenConfiguration
{
  private HVideoDevice m_associatedDevice;
  protected boolean m_keepResolution = false;
  /**
   * The device constructor always fills this; the no-argument constructor leaves it null, and the
   * template-based methods then throw NullPointerException.
   */
  protected HVideoConfigTemplate m_template = null;

  protected HVideoConfiguration()
  {
  }

  protected HVideoConfiguration(HVideoDevice device, HVideoConfigTemplateS3D template)
  {
    this.m_associatedDevice = device;
    // The caller's template is not stored; getNewInstance gives this configuration its own
    // instance.
    if (template != null)
      this.m_template = ((HVideoConfigTemplateS3D)template.getNewInstance());
    else {
      this.m_template = new HVideoConfigTemplateS3D();
    }
    setHVideoConfiguration(this.m_template);
  }

  public HVideoConfigTemplate getConfigTemplate()
  {
    // Each call returns a new instance; equals compares through this.
    return (HVideoConfigTemplate)this.m_template.getNewInstance();
  }

  public HVideoDevice getDevice()
  {
    return this.m_associatedDevice;
  }

  void setHVideoConfiguration(HVideoConfigTemplate template)
  {
    setHScreenConfiguration(template);
    // Only priority exactly 1 sets the flag; any other priority clears it.
    if (template.getPreferencePriority(16) == 1)
      this.m_keepResolution = true;
    else
      this.m_keepResolution = false;
  }

  protected boolean is3DConfiguration()
  {
    // The preference must hold an S3DProperty or null. Null or TWOD_OUTPUT gives false.
    S3DProperty property = (S3DProperty)this.m_template.getPreferenceObject(17);
    return (property == S3DProperty.ONE_PLANE) || (property == S3DProperty.TWO_PLANES);
  }

  /**
   * Compares the resolution flag, the device by reference and the template, then the superclass
   * fields.
   */
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (!(o instanceof HVideoConfiguration)) {
      return false;
    }

    HVideoConfiguration configuration = (HVideoConfiguration)o;
    if (this.m_keepResolution != configuration.m_keepResolution) {
      return false;
    }
    if (this.m_associatedDevice != configuration.getDevice()) {
      return false;
    }
    if (!this.m_template.equals(configuration.getConfigTemplate())) {
      return false;
    }
    return super.equals(configuration);
  }
}
