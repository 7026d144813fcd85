package org.havi.ui;

import java.util.EventListener;

import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;

/**
 * Joins two listeners into one. A chain of multicasters forwards each event to every listener in
 * the order they were added. A listener is removed when it equals the one given, so a wrapper can
 * stand for the listener it wraps.
 */
public class HEventMulticaster
  implements ResourceStatusListener, HScreenConfigurationListener
{
  protected final EventListener a;
  protected final EventListener b;

  protected HEventMulticaster(EventListener a, EventListener b)
  {
    this.a = a;
    this.b = b;
  }

  public static ResourceStatusListener add(ResourceStatusListener a, ResourceStatusListener b)
  {
    return (ResourceStatusListener)addInternal(a, b);
  }

  public static ResourceStatusListener remove(ResourceStatusListener l, ResourceStatusListener oldl)
  {
    return (ResourceStatusListener)removeInternal(l, oldl);
  }

  public static HScreenConfigurationListener add(HScreenConfigurationListener a, HScreenConfigurationListener b)
  {
    return (HScreenConfigurationListener)addInternal(a, b);
  }

  public static HScreenConfigurationListener remove(HScreenConfigurationListener l, HScreenConfigurationListener oldl)
  {
    return (HScreenConfigurationListener)removeInternal(l, oldl);
  }

  protected static EventListener addInternal(EventListener a, EventListener b)
  {
    // With one side null, the other comes back unwrapped, so a single listener needs no
    // multicaster.
    if (a == null)
      return b;
    if (b == null)
      return a;
    // The newer listener goes in b, so older listeners in a hear events first.
    return new HEventMulticaster(a, b);
  }

  /**
   * Removes the first listener that equals oldl, searching a before b.
   */
  protected static EventListener removeInternal(EventListener l, EventListener oldl)
  {
    // Matching uses equals, not identity. Removing from null gives null.
    if ((l == null) || l.equals(oldl))
      return null;
    if (l instanceof HEventMulticaster)
    {
      HEventMulticaster multicaster = (HEventMulticaster)l;
      EventListener a2 = removeInternal(multicaster.a, oldl);
      // A match in a rebuilds with b unchanged, and addInternal collapses an emptied side. For
      // example, removing X from (X, Y) returns Y itself.
      if (a2 != multicaster.a)
        return addInternal(a2, multicaster.b);
      EventListener b2 = removeInternal(multicaster.b, oldl);
      if (b2 != multicaster.b)
        return addInternal(multicaster.a, b2);
    }
    // With no match, the same object comes back, which lets the caller above see by identity that
    // nothing changed.
    return l;
  }

  /**
   * a hears the event before b. An exception thrown by a stops delivery to b.
   */
  public void statusChanged(ResourceStatusEvent event)
  {
    ((ResourceStatusListener)this.a).statusChanged(event);
    ((ResourceStatusListener)this.b).statusChanged(event);
  }

  /**
   * a hears the event before b. An exception thrown by a stops delivery to b.
   */
  public void report(HScreenConfigurationEvent event)
  {
    ((HScreenConfigurationListener)this.a).report(event);
    ((HScreenConfigurationListener)this.b).report(event);
  }
}
