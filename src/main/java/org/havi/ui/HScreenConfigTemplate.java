package org.havi.ui;

import java.util.Arrays;

/**
 * Holds, for each preference 1 to 17, a priority (1 REQUIRED, 2 PREFERRED, 3 DONT_CARE, 4
 * PREFERRED_NOT, 5 REQUIRED_NOT) and an object. Every priority starts as 3.
 */
public abstract class HScreenConfigTemplate
  implements Cloneable
{
  /**
   * Size 18 lets a preference number index directly, leaving slot 0 unused. An index outside 0 to
   * 17 throws ArrayIndexOutOfBoundsException.
   */
  private int[] m_priorities = new int[18];
  private Object[] m_objects = new Object[18];

  protected HScreenConfigTemplate()
  {
    // Every priority starts as DONT_CARE (3), and every object starts as null.
    Arrays.fill(this.m_priorities, 3);
  }

  public void setPreference(int preference, int priority)
  {
    // Neither the preference number nor the priority value is range-checked.
    this.m_priorities[preference] = priority;
  }

  public void setPreference(int preference, Object object, int priority)
  {
    this.m_objects[preference] = object;
    this.m_priorities[preference] = priority;
  }

  public int getPreferencePriority(int preference)
  {
    return this.m_priorities[preference];
  }

  public Object getPreferenceObject(int preference)
  {
    return this.m_objects[preference];
  }

  /**
   * A copy of the same runtime class. The preference objects themselves are shared.
   */
  public HScreenConfigTemplate getNewInstance()
  {
    try
    {
      HScreenConfigTemplate template = (HScreenConfigTemplate)clone();
      // clone() is shallow, so both arrays are copied. This way a later setPreference on either
      // template leaves the other unchanged.
      template.m_priorities = (int[])this.m_priorities.clone();
      template.m_objects = (Object[])this.m_objects.clone();
      return template;
    }
    catch (CloneNotSupportedException e)
    {
      return null;
    }
  }

  /**
   * Pixel aspect ratio (7), pixel resolution (8), screen area (9) and S3D property (17) need an
   * object when they are required or preferred.
   */
  public boolean isValid()
  {
    int[] preferences = { 7, 8, 9, 17 };
    for (int i = 0; i < preferences.length; i++)
    {
      int priority = this.m_priorities[preferences[i]];
      // A REQUIRED_NOT, PREFERRED_NOT or DONT_CARE preference may lack an object.
      if (((priority == 1) || (priority == 2)) && (this.m_objects[preferences[i]] == null))
        return false;
    }
    return true;
  }

  /**
   * Scores this requested template against a system template on preferences 7, 8 and 17, each
   * only where the system template holds an object. -1 when a required one differs or a required
   * not one is equal; otherwise one point for each preferred one that is equal and each preferred
   * not one that differs.
   */
  public int matchBasicScore(HScreenConfigTemplate system)
  {
    int[] preferences = { 7, 8, 17 };
    int score = 0;
    for (int i = 0; i < preferences.length; i++)
    {
      Object systemObject = system.getPreferenceObject(preferences[i]);
      if (systemObject == null)
        continue;
      // Calling equals on the system object lets the request's object be null, which then counts
      // as different.
      boolean equal = systemObject.equals(this.m_objects[preferences[i]]);
      int priority = this.m_priorities[preferences[i]];
      // A hard mismatch ends the scoring at once, even after points were counted. For example, 8
      // preferred and equal followed by 17 required and different gives -1.
      if (((priority == 1) && !equal) || ((priority == 5) && equal))
        return -1;
      // DONT_CARE neither scores nor disqualifies.
      if (((priority == 2) && equal) || ((priority == 4) && !equal))
        score++;
    }
    return score;
  }

  public boolean equals(Object o)
  {
    // The runtime classes must match exactly, so templates of two classes never compare equal,
    // even with the same preferences.
    if ((o == null) || (o.getClass() != getClass()))
      return false;
    HScreenConfigTemplate template = (HScreenConfigTemplate)o;
    // The objects are compared slot by slot with their own equals.
    return Arrays.equals(this.m_priorities, template.m_priorities) && Arrays.equals(this.m_objects, template.m_objects);
  }
}
