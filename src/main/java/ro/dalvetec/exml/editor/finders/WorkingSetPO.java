/*
 * Stores a named list of resource URLs, compared by name and content and cloned with its own
 * resource array. The no-argument constructor leaves both fields null for persistence to fill.
 */
package ro.dalvetec.exml.editor.finders;

import java.util.Arrays;

import ro.dalvetec.options.PersistentObject;

/**
 * A working set: a named group of project resources.
 */
public class WorkingSetPO implements PersistentObject, Cloneable {

  /**
   * The name.
   */
  private String name;

  /**
   * The resources, as URLs.
   */
  private String[] resources;

  /**
   * Constructor, for persistence.
   */
  public WorkingSetPO() {
  }

  /**
   * Constructor.
   *
   * @param name The name.
   * @param resources The resources, as URLs.
   */
  public WorkingSetPO(String name, String[] resources) {
    this.name = name;
    this.resources = resources;
  }

  /**
   * @return The name.
   */
  public String getName() {
    return name;
  }

  /**
   * @return The resources, as URLs.
   */
  public String[] getResources() {
    return resources;
  }

  @Override
  public boolean equals(Object obj) {
    // String.valueOf lets null names be compared without an exception, and Arrays.equals compares
    // the resources in order and treats two null arrays as equal.
    return obj instanceof WorkingSetPO && String.valueOf(name).equals(String.valueOf(((WorkingSetPO) obj).name))
        && Arrays.equals(resources, ((WorkingSetPO) obj).resources);
  }

  @Override
  public int hashCode() {
    // Uses only the name, which equal objects always share, so equal working sets get equal
    // hashes.
    return String.valueOf(name).hashCode();
  }

  @Override
  public Object clone() {
    try {
      WorkingSetPO clone = (WorkingSetPO) super.clone();
      // The resource array is copied so the clone's array can change apart from this one.
      clone.resources = resources != null ? resources.clone() : null;
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
