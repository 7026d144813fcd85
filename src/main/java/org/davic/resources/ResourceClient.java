package org.davic.resources;

/**
 * The holder of a resource, asked to give it up when another client wants it.
 */
public interface ResourceClient
{
  /**
   * Returns whether the holder agrees to give up the resource behind proxy.
   */
  public boolean requestRelease(ResourceProxy proxy, Object requestData);

  public void release(ResourceProxy proxy);

  public void notifyRelease(ResourceProxy proxy);
}
