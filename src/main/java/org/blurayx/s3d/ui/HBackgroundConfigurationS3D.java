package org.blurayx.s3d.ui;

/**
 * A background configuration that can take part in stereoscopic output.
 */
public interface HBackgroundConfigurationS3D
{
}
