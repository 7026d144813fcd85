/*
 * Adds nothing to its base; BDJHBackgroundDevice and HBackgroundConfiguration instantiate it.
 */
package org.blurayx.s3d.ui;

import org.havi.ui.HBackgroundConfigTemplate;

public class HBackgroundConfigTemplateS3D extends HBackgroundConfigTemplate
{
}
