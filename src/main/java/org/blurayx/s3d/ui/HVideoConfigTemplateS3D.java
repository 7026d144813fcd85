/*
 * Adds nothing to its base; BDJHVideoDevice builds and casts templates of this type.
 */
package org.blurayx.s3d.ui;

import org.havi.ui.HVideoConfigTemplate;

public class HVideoConfigTemplateS3D extends HVideoConfigTemplate
{
}
