package com.cl.bdj.ui;

import com.cl.bdj.appmanager.MainXletContext;

import org.blurayx.s3d.ui.HVideoConfigTemplateS3D;
import org.havi.ui.HVideoDevice;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.event.HScreenConfigurationEvent;

public class BDJHVideoDevice extends HVideoDevice {

	/* supported modes: {width, height, pixel aspect width, pixel aspect height} */
	private static final int[][] m_2DModes = {
		{1920, 1080, 1, 1}, {1280, 720, 1, 1}, {720, 480, 32, 27},
		{720, 480, 8, 9}, {720, 576, 64, 45}, {720, 576, 16, 15}
	};

	/**
	 * 3D is offered only at 1920x1080 and 1280x720, both with square pixels.
	 */
	private static final int[][] m_3DModes = {
		{1920, 1080, 1, 1}, {1280, 720, 1, 1}
	};

	/* the first 2D mode is the default and first current configuration */
	public BDJHVideoDevice() {
		m_sysConfigTemplates = (HScreenConfigTemplate[]) createSupportedTemplates(
			new HVideoConfigTemplateS3D(), m_2DModes, m_3DModes).toArray(new HScreenConfigTemplate[0]);
		BDJHVideoConfiguration conf = (BDJHVideoConfiguration) createConfiguration(m_sysConfigTemplates[0], null);
		// The default and the first current configuration are the same object.
		m_defaultConfiguration = conf;
		setupConfiguration(conf);
	}

	/* merge works on a copy, the system template stays as it is */
	protected HScreenConfiguration createConfiguration(HScreenConfigTemplate template, HScreenConfigTemplate requested) {
		// A copy is merged, so the system template stays reusable. Only the video device then
		// overwrites preference 16 with the request's priority, whatever the merge produced there.
		HScreenConfigTemplate merged = mergeHScreenConfigTemplate(template.getNewInstance(), requested);
		/* keep resolution (16) follows the request */
		if (requested != null)
			merged.setPreference(16, requested.getPreferencePriority(16));
		return new BDJHVideoConfiguration(this, (HVideoConfigTemplateS3D) merged);
	}

	public MainXletContext getReserver() {
		return m_currentReserver;
	}

	/* a null configuration leaves the current one */
	public void setupConfiguration(BDJHVideoConfiguration conf) {
		if (conf == null)
			return;
		m_currentConfiguration = conf;
		// The aspect ratio is updated after the new configuration is stored.
		updateScreenAspectRatio(conf);
	}

	public void notifyHsconfigChange() {
		// Listeners receive whatever configuration is current at the time of the call.
		notifyScreenConfigurationListeners(new HScreenConfigurationEvent(this, m_currentConfiguration));
	}

	public void releaseDeviceForcely(MainXletContext context) {
		// MainXletContext.dispose calls this for the xlet being torn down.
		super.releaseDeviceForcely(context);
	}
}
