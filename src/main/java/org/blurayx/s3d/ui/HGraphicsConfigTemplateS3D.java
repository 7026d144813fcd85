/*
 * Adds nothing to its base; BDJHGraphicsDevice and HGraphicsConfiguration instantiate it.
 */
package org.blurayx.s3d.ui;

import org.havi.ui.HGraphicsConfigTemplate;

public class HGraphicsConfigTemplateS3D extends HGraphicsConfigTemplate
{
}
