/*
 * Shows a still image as the background when this configuration is current on the default
 * background device and the caller's xlet holds that device. The one-argument displayImage fills
 * the screen by delegating with the full rectangle. The two-argument form repeats the checks,
 * refuses TWO_PLANES 3D templates, loads the image with blocking, and hands its ID to the media
 * control helper.
 */
package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.ui.BDJHBackgroundDevice;
import com.cl.bdj.util.BDJTrace;

import java.awt.Color;
import java.io.IOException;

import org.blurayx.s3d.ui.S3DProperty;

public class HStillImageBackgroundConfiguration extends HBackgroundConfiguration
{
  protected HStillImageBackgroundConfiguration()
  {
  }

  protected HStillImageBackgroundConfiguration(HBackgroundDevice device, HBackgroundConfigTemplate template)
  {
    super(device, template);
  }

  /**
   * Checks run in order: null image, not current, not reserved by caller. The delegated call
   * repeats them; the lock is reentrant, so holding it here does not block that call.
   */
  synchronized public void displayImage(HBackgroundImage image)
    throws IOException, HPermissionDeniedException, HConfigurationException
  {
    if (image == null) {
      throw new NullPointerException();
    }
    if (!HScreen.getDefaultHScreen().getDefaultHBackgroundDevice().getCurrentConfiguration().equals(this)) {
      throw new HConfigurationException("not current configuration");
    }
    MainXletContext currentContext = MainXletContext.getCurrentContext();
    if (((BDJHBackgroundDevice)getDevice()).getReserver() != currentContext) {
      throw new HPermissionDeniedException();
    }

    displayImage(image, new HScreenRectangle(0.0F, 0.0F, 1.0F, 1.0F));
  }

  synchronized public void displayImage(HBackgroundImage image, HScreenRectangle rectangle)
    throws IOException, HPermissionDeniedException, HConfigurationException
  {
    if ((image == null) || (rectangle == null)) {
      throw new NullPointerException();
    }
    MainXletContext currentContext = MainXletContext.getCurrentContext();
    if (!HScreen.getDefaultHScreen().getDefaultHBackgroundDevice().getCurrentConfiguration().equals(this)) {
      throw new HConfigurationException("not current configuration");
    }
    if (((BDJHBackgroundDevice)getDevice()).getReserver() != currentContext) {
      throw new HPermissionDeniedException();
    }

    // Reached from both overloads, so a TWO_PLANES template also rejects full-screen display.
    if (this.m_template.getPreferenceObject(17) == S3DProperty.TWO_PLANES) {
      throw new HConfigurationException("not allowed in 3D TWO_PLANES configuration");
    }

    // Blocks the calling thread while holding this configuration's lock until loading ends.
    loadBKImage(image);
    int imageID = image.getImageID();
    // After loading, an ID of -1 ends the call without drawing and without an exception.
    if (imageID == -1) {
      return;
    }
    BDJTrace.info("Display StillBackgroundImage");
    BDJMediaControlHelper.getInstance().drawBackgroundImage(imageID, rectangle);
    BDJTrace.info("redraw end");
  }

  synchronized public void setColor(Color color)
    throws HPermissionDeniedException, HConfigurationException
  {
    super.setColor(color);
  }

  protected void loadBKImage(HBackgroundImage image)
    throws IOException
  {
    image.blockingLoad();
  }

  /**
   * Requires the same class family before the superclass comparison.
   */
  public boolean equals(Object o)
  {
    if (o == this) {
      return true;
    }
    if (!(o instanceof HStillImageBackgroundConfiguration)) {
      return false;
    }
    return super.equals(o);
  }
}
