/*
 * A video configuration that BDJHVideoDevice builds from a merged S3D template; it reports the
 * template's stereoscopic mode and the keep-resolution flag held by its base.
 */
package com.cl.bdj.ui;

import org.blurayx.s3d.ui.HVideoConfigTemplateS3D;
import org.blurayx.s3d.ui.S3DProperty;
import org.havi.ui.HVideoConfiguration;

public class BDJHVideoConfiguration extends HVideoConfiguration {

	BDJHVideoConfiguration(BDJHVideoDevice device, HVideoConfigTemplateS3D template) {
		super(device, template);
	}

	/* the template's preference 17 */
	public S3DProperty getS3DProperty() {
		return (S3DProperty) m_template.getPreferenceObject(17);
	}

	public boolean getKeepResolution() {
		return m_keepResolution;
	}
}
