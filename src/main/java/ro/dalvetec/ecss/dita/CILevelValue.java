/*
 * Wraps a subject key as a content completion value that also carries the chain of subject keys
 * leading to it, as built by the recursive walk in ConditionResolver.
 */
package ro.dalvetec.ecss.dita;

import ro.dalvetec.contentcompletion.xml.CIValue;

/**
 * An allowed value taken from a subject scheme hierarchy, with the path of subjects from the
 * bound subject definition down to it.
 */
public class CILevelValue extends CIValue {

  /**
   * Stored as passed in and returned as is, so the caller and this value share one array; for a
   * child c of root r it is {r, c}.
   */
  private final String[] parentPath;

  /**
   * @param value The value (a subject key).
   * @param annotation The description of the subject, may be null.
   * @param parentPath The subject keys from the bound subject definition down to the value, the
   *          value included.
   */
  public CILevelValue(String value, String annotation, String[] parentPath) {
    super(value, true, annotation, value, 0);
    this.parentPath = parentPath;
  }

  /**
   * @return The subject keys from the bound subject definition down to the value, the value
   *         included.
   */
  public String[] getParentPath() {
    return parentPath;
  }
}
