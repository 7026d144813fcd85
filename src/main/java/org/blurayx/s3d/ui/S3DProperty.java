package org.blurayx.s3d.ui;

/**
 * How a plane is presented: in 2D, as one plane shown to both eyes, or as two planes, one for
 * each eye. The three values are shared constants, compared by identity.
 */
public class S3DProperty
{
  public static final S3DProperty TWOD_OUTPUT = new S3DProperty();
  public static final S3DProperty ONE_PLANE = new S3DProperty();
  public static final S3DProperty TWO_PLANES = new S3DProperty();

  /**
   * The private constructor keeps the three constants as the only instances, so comparing with ==
   * is exact.
   */
  private S3DProperty()
  {
  }
}
