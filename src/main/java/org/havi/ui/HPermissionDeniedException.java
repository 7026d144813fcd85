/*
 * Checked exception for a refused call, with or without a message.
 */
package org.havi.ui;

public class HPermissionDeniedException extends Exception
{
  public HPermissionDeniedException()
  {
  }

  public HPermissionDeniedException(String message)
  {
    super(message);
  }
}
