package org.davic.resources;

/**
 * A change in the status of a resource. The source may be null, as when a device that no client
 * holds is released.
 */
public class ResourceStatusEvent
{
  private Object m_source;

  public ResourceStatusEvent(Object source)
  {
    // A null source is kept as given, so listeners must allow for it.
    this.m_source = source;
  }

  public Object getSource()
  {
    return this.m_source;
  }
}
