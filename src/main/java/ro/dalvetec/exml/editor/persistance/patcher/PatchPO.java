/*
 * One entry of an extension patch: the name of a field and its value as text. clone copies the two
 * string references. DocumentTypePatcher creates these entries and matches fieldPath against
 * simple field names, while PersistentObjectPOPatch holds them and copies them.
 */
package ro.dalvetec.exml.editor.persistance.patcher;

import ro.dalvetec.options.PersistentObject;

/**
 * One entry of an extension patch: the path of a field and the value the extension gives it.
 */
public class PatchPO implements PersistentObject, Cloneable {

  /**
   * The path of the patched field, for example "name".
   */
  private String fieldPath;

  /**
   * The value, as stored.
   */
  private String value;

  /**
   * Constructor.
   */
  public PatchPO() {
  }

  /**
   * Constructor.
   *
   * @param fieldPath The path of the patched field.
   * @param value The value.
   */
  public PatchPO(String fieldPath, String value) {
    this.fieldPath = fieldPath;
    this.value = value;
  }

  /**
   * @return The path of the patched field.
   */
  public String getFieldPath() {
    return fieldPath;
  }

  /**
   * @return The value.
   */
  public String getValue() {
    return value;
  }

  /**
   * @param value The value.
   */
  public void setValue(String value) {
    this.value = value;
  }

  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    try {
      // The class implements Cloneable, so super.clone is not expected to fail. The checked
      // exception is wrapped so that clone() needs no throws clause.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
