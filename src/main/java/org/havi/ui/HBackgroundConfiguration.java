/*
 * A background configuration ties one background device to its own template, which the constructor
 * also hands to the HScreenConfiguration base through setHScreenConfiguration. setColor paints
 * only for the xlet that reserved the device, comparing the device's reserver with the calling
 * thread's context before drawing through BDJMediaControlHelper. equals checks the device by
 * identity, then the templates, then the base state.
 */
package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.ui.BDJHBackgroundDevice;

import java.awt.Color;

import org.blurayx.s3d.ui.HBackgroundConfigTemplateS3D;

public class HBackgroundConfiguration extends HScreenConfiguration
{
  private HBackgroundDevice m_associatedDevice;
  protected HBackgroundConfigTemplate m_template = null;

  protected HBackgroundConfiguration()
  {
  }

  protected HBackgroundConfiguration(HBackgroundDevice device, HBackgroundConfigTemplate template)
  {
    this.m_associatedDevice = device;
    if (template != null)
      this.m_template = ((HBackgroundConfigTemplate)template.getNewInstance());
    else {
      // A null template falls back to an empty S3D background template, so after this constructor
      // m_template is never null.
      this.m_template = new HBackgroundConfigTemplateS3D();
    }
    setHScreenConfiguration(this.m_template);
  }

  public HBackgroundConfigTemplate getConfigTemplate()
  {
    return (HBackgroundConfigTemplate)this.m_template.getNewInstance();
  }

  public HBackgroundDevice getDevice()
  {
    return this.m_associatedDevice;
  }

  /**
   * Only the xlet that reserved the background device may paint the background plane.
   */
  public void setColor(Color color)
    throws HPermissionDeniedException, HConfigurationException
  {
    // getCurrentContext() is null for a thread outside every xlet's group, so such a thread passes
    // only while getReserver() is also null; the cast assumes the device is a
    // BDJHBackgroundDevice.
    if (((BDJHBackgroundDevice)getDevice()).getReserver() != MainXletContext.getCurrentContext()) {
      throw new HPermissionDeniedException();
    }
    BDJMediaControlHelper.getInstance().drawBackgroundColor(color);
  }

  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (!(o instanceof HBackgroundConfiguration)) {
      return false;
    }

    HBackgroundConfiguration configuration = (HBackgroundConfiguration)o;
    if (this.m_associatedDevice != configuration.getDevice()) {
      return false;
    }
    // Compares this field with the other's getConfigTemplate(), which comes from getNewInstance().
    if (!this.m_template.equals(configuration.getConfigTemplate())) {
      return false;
    }
    return super.equals(configuration);
  }
}
