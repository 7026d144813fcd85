/*
 * Lends a screen device to one resource client at a time, records which xlet context made the
 * reservation, and reports changes to resource status listeners and screen configuration
 * listeners. reserveDevice first asks any current holder to give the device up and then strips it
 * anyway, so a new request always takes the device from the old one. releaseDevice and
 * releaseDeviceForcely(context) act only for the context that reserved. getBestConfig and
 * getCurrentOutputModeConfigs match system templates against requests or the current output mode,
 * then build configurations through createConfiguration, which returns null in this class.
 */
package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJHSconfigEventObject;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.ui.helper.HDeviceConfigurationHelper;
import com.cl.bdj.util.BDJTrace;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.blurayx.s3d.ui.HBackgroundConfigTemplateS3D;
import org.blurayx.s3d.ui.HGraphicsConfigTemplateS3D;
import org.blurayx.s3d.ui.HVideoConfigTemplateS3D;
import org.blurayx.s3d.ui.S3DProperty;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.davic.resources.ResourceServer;
import org.davic.resources.ResourceStatusListener;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;
import org.havi.ui.event.HScreenDeviceReleasedEvent;
import org.havi.ui.event.HScreenDeviceReservedEvent;

public class HScreenDevice
  implements ResourceProxy, ResourceServer
{
  /**
   * System templates searched by getBestConfig and getCurrentOutputModeConfigs; getBestConfig
   * returns null while this is null, but getCurrentOutputModeConfigs needs it set.
   */
  protected HScreenConfigTemplate[] m_sysConfigTemplates;
  /**
   * Context that made the current reservation, compared by reference when releasing and cleared
   * together with the client.
   */
  protected MainXletContext m_currentReserver;
  /**
   * Null means the device is free.
   */
  private ResourceClient m_currentResourceClient = null;
  private String m_idString = "Default HAVi Screen Device";
  /**
   * Chain built with HEventMulticaster; null while no listener is registered.
   */
  private ResourceStatusListener m_resourceStatusListener = null;
  private HScreenConfigurationListener m_screenConfigurationListener;
  /**
   * Null until updateScreenAspectRatio has run.
   */
  private Dimension m_screenAspectRatio;

  public void addResourceStatusEventListener(ResourceStatusListener listener)
  {
    if (RegistryHelper.isTraceListener())
      BDJTrace.info("Listener = " + listener);
    this.m_resourceStatusListener = HEventMulticaster.add(this.m_resourceStatusListener, listener);
  }

  public void addScreenConfigurationListener(HScreenConfigurationListener listener)
  {
    if (RegistryHelper.isTraceListener())
      BDJTrace.info("Listener = " + listener);
    // Wrapped with the registering xlet's context so that, for a plain listener, the event is
    // posted to that xlet's event queue instead of running on the firing thread.
    this.m_screenConfigurationListener = 
      HEventMulticaster.add(this.m_screenConfigurationListener, new HScreenConfigurationListenerWrapper(listener, MainXletContext.getCurrentContext()));
  }

  public void addScreenConfigurationListener(HScreenConfigurationListener listener, HScreenConfigTemplate template)
  {
    if (RegistryHelper.isTraceListener())
      BDJTrace.info("Listener = " + listener);
    // The template argument is ignored and the listener is added unwrapped, so its report runs
    // directly on the thread that fires the event.
    this.m_screenConfigurationListener = HEventMulticaster.add(this.m_screenConfigurationListener, listener);
  }

  public ResourceClient getClient()
  {
    return this.m_currentResourceClient;
  }

  public String getIDstring()
  {
    return this.m_idString;
  }

  public Dimension getScreenAspectRatio()
  {
    return this.m_screenAspectRatio;
  }

  public void releaseDevice()
  {
    BDJTrace.info(this + " to release device");
    MainXletContext currentContext = MainXletContext.getCurrentContext();
    // Reference comparison: another xlet's call is refused silently. When nothing is reserved and
    // the caller has no current context, both sides are null and the release still runs.
    if (this.m_currentReserver != currentContext)
    {
      BDJTrace.info(this + " to release device: failed, not reserved by current xlet");
      return;
    }
    BDJTrace.info(this + " to release device: ok");
    releaseDeviceForcely();
  }

  public void removeResourceStatusEventListener(ResourceStatusListener listener)
  {
    if (RegistryHelper.isTraceListener())
      BDJTrace.info("Listener = " + listener);
    this.m_resourceStatusListener = HEventMulticaster.remove(this.m_resourceStatusListener, listener);
  }

  public void removeScreenConfigurationListener(HScreenConfigurationListener listener)
  {
    if (RegistryHelper.isTraceListener())
      BDJTrace.info("Listener = " + listener);
    this.m_screenConfigurationListener = HEventMulticaster.remove(this.m_screenConfigurationListener, listener);
  }

  /**
   * The same client reserving again gets true with no event. Otherwise the holder is asked to
   * leave and then released by force, so the new client takes the device.
   */
  synchronized public boolean reserveDevice(ResourceClient client)
  {
    MainXletContext currentContext = MainXletContext.getCurrentContext();
    BDJTrace.info(this + " to reserve device");
    // A null client with the device free also matches here and returns true without recording a
    // reserver.
    if (this.m_currentResourceClient == client)
    {
      BDJTrace.info(this + " to reserve device: ok, already reserved by current client");
      return true;
    }
    if (this.m_currentResourceClient != null)
    {
      try
      {
        // If the holder declines requestRelease, release is called so the holder still gets to
        // clean up; any exception from either call is swallowed.
        if (!this.m_currentResourceClient.requestRelease(this, null))
          this.m_currentResourceClient.release(this);
      }
      catch (Exception e)
      {
      }
      // Runs whether or not the holder agreed: it fires the released event, calls notifyRelease
      // and clears both fields.
      releaseDeviceForcely();
    }
    if (this.m_currentResourceClient == null)
    {
      // Both fields are set before the reserved event fires, so a listener calling getClient
      // already sees the new holder.
      this.m_currentReserver = currentContext;
      this.m_currentResourceClient = client;
      if (this.m_resourceStatusListener != null)
        this.m_resourceStatusListener.statusChanged(new HScreenDeviceReservedEvent(this.m_currentResourceClient));
      BDJTrace.info(this + " to reserve device: ok");
      return true;
    }
    BDJTrace.info(this + " to reserve device: failed");
    return false;
  }

  /**
   * The released event carries the departing client because it is built before the fields are
   * cleared. With nothing reserved it still fires, with a null client.
   */
  synchronized private void releaseDeviceForcely()
  {
    if (this.m_resourceStatusListener != null)
      this.m_resourceStatusListener.statusChanged(new HScreenDeviceReleasedEvent(this.m_currentResourceClient));
    if (null != this.m_currentResourceClient)
    {
      try
      {
        // Failures in the client's callback are ignored so the device is freed in any case.
        this.m_currentResourceClient.notifyRelease(this);
      }
      catch (Exception e)
      {
      }
    }
    this.m_currentResourceClient = null;
    this.m_currentReserver = null;
  }

  /**
   * Frees the device only if the given context holds it, giving the client the same
   * request-then-release chance as reserveDevice before clearing.
   */
  protected void releaseDeviceForcely(MainXletContext context)
  {
    if (this.m_currentReserver != context)
      return;
    try
    {
      if (null != this.m_currentResourceClient)
      {
        if (!this.m_currentResourceClient.requestRelease(this, null))
          this.m_currentResourceClient.release(this);
      }
    }
    catch (Exception e)
    {
    }
    releaseDeviceForcely();
  }

  /**
   * Runs on the caller's thread; wrapped listeners post the event on to their own xlet queues.
   */
  protected void notifyScreenConfigurationListeners(HScreenConfigurationEvent event)
  {
    if (this.m_screenConfigurationListener != null)
      this.m_screenConfigurationListener.report(event);
  }

  /**
   * Requested templates are tried in order, and the first valid one with any admissible system
   * template wins. Within it the highest matchBasicScore is kept; the strict comparison keeps the
   * earliest on ties, so scores 2, 5, 5 pick the second system template. Starting at -1 lets a
   * score of 0 still match. Returns null if no template matches.
   */
  protected HScreenConfiguration getBestConfig(HScreenConfigTemplate[] templates)
  {
    if ((templates == null) || (this.m_sysConfigTemplates == null)) {
      return null;
    }
    for (int i = 0; i < templates.length; i++) {
      if (templates[i].isValid()) {
        int bestScore = -1;
        HScreenConfigTemplate bestTemplate = null;
        // S3D template types may match any system template, including the one-plane and two-plane
        // ones.
        boolean is3DTemplate = (templates[i] instanceof HBackgroundConfigTemplateS3D) || 
          (templates[i] instanceof HVideoConfigTemplateS3D) || 
          (templates[i] instanceof HGraphicsConfigTemplateS3D);

        // Non-S3D templates may only match 2D output configurations.
        for (int j = 0; j < this.m_sysConfigTemplates.length; j++) {
          // Identity comparison against the S3DProperty stored in preference 17 by
          // createSupportedTemplates.
          if (is3DTemplate || (S3DProperty.TWOD_OUTPUT == this.m_sysConfigTemplates[j].getPreferenceObject(17)))
          {
            int score = templates[i].matchBasicScore(this.m_sysConfigTemplates[j]);
            if (score > bestScore) {
              bestScore = score;
              bestTemplate = this.m_sysConfigTemplates[j];
            }
          }
        }
        if (bestTemplate != null) {
          return createConfiguration(bestTemplate, templates[i]);
        }
      }
    }
    return null;
  }

  /**
   * In 3D output mode every system template yields a configuration. Otherwise only templates
   * holding TWOD_OUTPUT in preference 17 at priority 1 do. Entries are whatever
   * createConfiguration returns.
   */
  protected ArrayList getCurrentOutputModeConfigs() {
    boolean is3DOutputMode = BDJPlaneControlHelper.is3DOutputMode();
    ArrayList configs = new ArrayList();
    for (int i = 0; i < this.m_sysConfigTemplates.length; i++)
    {
      if (is3DOutputMode) {
        configs.add(createConfiguration(this.m_sysConfigTemplates[i], null));
      } else if ((1 == this.m_sysConfigTemplates[i].getPreferencePriority(17)) && 
        (S3DProperty.TWOD_OUTPUT == this.m_sysConfigTemplates[i].getPreferenceObject(17))) {
        configs.add(createConfiguration(this.m_sysConfigTemplates[i], null));
      }
    }
    return configs;
  }

  /**
   * A null template is ignored. Arguments (1920, 1080, 16, 9) put 16x9 into preference 7,
   * 1920x1080 into preference 8, and the full-screen rectangle into 9, all at priority 1.
   */
  protected void setTemplateWithDefault(HScreenConfigTemplate template, int resolutionWidth, int resolutionHeight, int aspectWidth, int aspectHeight) {
    if (template != null) {
      template.setPreference(7, new Dimension(aspectWidth, aspectHeight), 1);
      template.setPreference(8, new Dimension(resolutionWidth, resolutionHeight), 1);
      template.setPreference(9, new HScreenRectangle(0.0F, 0.0F, 1.0F, 1.0F), 1);
    }
  }

  /**
   * Each twoDModes row gives one 2D template. Each threeDModes row gives two: ONE_PLANE, then
   * TWO_PLANES. Rows are read as resolution width, height, aspect width, height, so every row
   * needs at least four entries. Two 2D rows and one 3D row give four templates.
   */
  protected List createSupportedTemplates(HScreenConfigTemplate template, int[][] twoDModes, int[][] threeDModes) {
    LinkedList templates = new LinkedList();

    // Set on the caller's template itself before any instance is made; the 3D instances overwrite
    // preference 17 below.
    template.setPreference(17, S3DProperty.TWOD_OUTPUT, 1);

    // Set for 2D output usage.
    for (int i = 0; i < twoDModes.length; i++) {
      HScreenConfigTemplate newTemplate = template.getNewInstance();

      setTemplateWithDefault(newTemplate, twoDModes[i][0], twoDModes[i][1], twoDModes[i][2], twoDModes[i][3]);
      templates.add(newTemplate);
    }
    S3DProperty[] planeModes = { S3DProperty.ONE_PLANE, S3DProperty.TWO_PLANES };

    // Set for 3D 1-plane and 2-plane usage.
    for (int j = 0; j < threeDModes.length; j++) {
      for (int k = 0; k < planeModes.length; k++) {
        HScreenConfigTemplate newTemplate = template.getNewInstance();

        setTemplateWithDefault(newTemplate, threeDModes[j][0], threeDModes[j][1], threeDModes[j][2], threeDModes[j][3]);
        newTemplate.setPreference(17, planeModes[k], 1);
        templates.add(newTemplate);
      }
    }
    return templates;
  }

  protected void updateScreenAspectRatio(HScreenConfiguration configuration) {
    // configuration must not be null; the ratio is derived from its pixel resolution and pixel
    // aspect ratio.
    this.m_screenAspectRatio = HDeviceConfigurationHelper.getFrameAspectRatio(configuration.getPixelResolution(), configuration.getPixelAspectRatio());
  }

  /**
   * Returns null here, so getBestConfig yields null and getCurrentOutputModeConfigs fills its list
   * with nulls unless this is overridden.
   */
  protected HScreenConfiguration createConfiguration(HScreenConfigTemplate template, HScreenConfigTemplate requested)
  {
    return null;
  }

  /**
   * Edits template in place and returns it. For preferences 4 and 5, a missing request or request
   * priority 3, 4 or 5 sets priority 5, and priority 1 or 2 sets priority 1. Any other priority
   * leaves the template's value alone.
   */
  protected HScreenConfigTemplate mergeHScreenConfigTemplate(HScreenConfigTemplate template, HScreenConfigTemplate requested)
  {
    if ((requested == null) || (requested.getPreferencePriority(4) == 3))
      template.setPreference(4, 5);
    else if ((requested.getPreferencePriority(4) == 1) || (requested.getPreferencePriority(4) == 2))
      template.setPreference(4, 1);
    else if ((requested.getPreferencePriority(4) == 5) || (requested.getPreferencePriority(4) == 4))
      template.setPreference(4, 5);
    if ((requested == null) || (requested.getPreferencePriority(5) == 3))
      template.setPreference(5, 5);
    else if ((requested.getPreferencePriority(5) == 1) || (requested.getPreferencePriority(5) == 2))
      template.setPreference(5, 1);
    else if ((requested.getPreferencePriority(5) == 5) || (requested.getPreferencePriority(5) == 4))
      template.setPreference(5, 5);
    if (requested == null)
    {
      template.setPreference(9, new HScreenRectangle(0.0F, 0.0F, 1.0F, 1.0F), 1);
    } else {
      Object rectangle = requested.getPreferenceObject(9);
      // The requested rectangle is kept only if it is an HScreenRectangle at priority 1 or 2. A
      // rectangle at priority 3 is replaced by full screen (0, 0, 1, 1). Either way it is stored
      // at priority 1.
      if ((!(rectangle instanceof HScreenRectangle)) || ((requested.getPreferencePriority(9) != 1) && (requested.getPreferencePriority(9) != 2)))
      {
        template.setPreference(9, new HScreenRectangle(0.0F, 0.0F, 1.0F, 1.0F), 1);
      }
      else
      {
        template.setPreference(9, rectangle, 1);
      }
    }
    return template;
  }

  /**
   * Package-private, so only code in org.havi.ui can create or subclass this class.
   */
  HScreenDevice()
  {
  }

  // Delivers configuration events on the event queue of the registering xlet.
  private class HScreenConfigurationListenerWrapper
    implements HScreenConfigurationListener
  {
    public HScreenConfigurationListener m_Listener;
    /**
     * Null when the listener was registered from a thread with no current xlet context.
     */
    public MainXletContext m_Context;

    public HScreenConfigurationListenerWrapper(HScreenConfigurationListener listener, MainXletContext context)
    {
      this.m_Listener = listener;
      this.m_Context = context;
    }

    // Stands for its listener, so removeScreenConfigurationListener(listener) removes the wrapper.
    public boolean equals(Object o) {
      return (o == this) || (o == this.m_Listener);
    }

    public void report(final HScreenConfigurationEvent event) {
      // Events for a listener registered without a context are dropped with an error.
      if (this.m_Context == null) {
        BDJTrace.error("This is System thread, it should not register a listener");
        return;
      }
      // Once the registering xlet is disposed, events for it are silently discarded.
      if (!this.m_Context.isDisposed())
      {
        // A multicaster is reported to directly rather than queued.
        if (this.m_Listener instanceof HEventMulticaster) {
          this.m_Listener.report(event);
        } else {
          // Posting to the xlet's own queue runs the listener on that xlet's event thread.
          // Throwables are logged inside callEvent so they do not propagate into the queue's
          // dispatch.
          BDJHSconfigEventObject eventObject = new BDJHSconfigEventObject()
          {
            public void callEvent() {
              if (HScreenConfigurationListenerWrapper.this.m_Listener != null)
                try {
                  HScreenConfigurationListenerWrapper.this.m_Listener.report(event);
                } catch (Throwable t) {
                  BDJTrace.error("throw an exception " + t.toString());
                }
            }
            public void release()
            {
            }
          };
          this.m_Context.getEventQueue().postEvent(eventObject);
        }
      }
    }
  }
}
