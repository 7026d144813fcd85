/*
 * A background configuration that BDJHBackgroundDevice builds from a merged S3D template; it reads
 * its stereoscopic mode back from the template held by HBackgroundConfiguration.
 */
package com.cl.bdj.ui;

import org.blurayx.s3d.ui.HBackgroundConfigTemplateS3D;
import org.blurayx.s3d.ui.HBackgroundConfigurationS3D;
import org.blurayx.s3d.ui.S3DProperty;
import org.havi.ui.HStillImageBackgroundConfiguration;

public class BDJHBackgroundConfiguration extends HStillImageBackgroundConfiguration
	implements HBackgroundConfigurationS3D {

	/**
	 * Package-private, so only classes in com.cl.bdj.ui create it.
	 */
	BDJHBackgroundConfiguration(BDJHBackgroundDevice device, HBackgroundConfigTemplateS3D template) {
		super(device, template);
	}

	/* the template's preference 17 */
	public S3DProperty getS3DProperty() {
		return (S3DProperty) m_template.getPreferenceObject(17);
	}
}
