/*
 * A graphics configuration that BDJHGraphicsDevice builds from a merged S3D template, reporting
 * the stereoscopic mode stored in the template HGraphicsConfiguration keeps.
 */
package com.cl.bdj.ui;

import org.blurayx.s3d.ui.HGraphicsConfigTemplateS3D;
import org.blurayx.s3d.ui.S3DProperty;
import org.havi.ui.HGraphicsConfiguration;

public class BDJHGraphicsConfiguration extends HGraphicsConfiguration {

	BDJHGraphicsConfiguration(BDJHGraphicsDevice device, HGraphicsConfigTemplateS3D template) {
		super(device, template);
	}

	/* the template's preference 17 */
	public S3DProperty getS3DProperty() {
		return (S3DProperty) m_template.getPreferenceObject(17);
	}
}
