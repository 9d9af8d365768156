/*
 * Base of the parameter value kinds: it holds a mutable value string and a fixed edit mask whose
 * bits choose how the value is edited.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.parameters.values;

/**
 * Holds the value of a parameter being edited, and how it is edited: the edit mask flags choose
 * the editor of the value (-1 for a plain single line).
 */
public class ValueHolder {

  /**
   * Edit mask flag: the value is edited on several lines.
   */
  public static final int MULTI_LINE = 32;

  /**
   * The edit mask flags.
   */
  private final int editMask;
  /**
   * The value.
   */
  private String value;

  /**
   * @param editMask The edit mask flags, -1 for a plain single line.
   */
  public ValueHolder(int editMask) {
    this.editMask = editMask;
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
   * @return The edit mask flags, -1 for a plain single line.
   */
  public int getEditMask() {
    return editMask;
  }

  /**
   * @return <code>true</code> if the value is edited on several lines.
   */
  public boolean isMultiLine() {
    // -1 has every bit set, so it is checked first to keep the plain single-line mask from reading
    // as multi-line. A mask of 32 or 33 gives true, and 1 gives false.
    return editMask != -1 && (editMask & MULTI_LINE) != 0;
  }
}
