/*
 * Holds one stylesheet parameter: the name and value the user sets, plus what detection found in
 * the declaring stylesheet (default, description or preceding comment, flags, level and the
 * declaration's start and end position). Plain setters fill it in with no checks between fields.
 * equals and hashCode compare only the user-facing identity (name, value and the two kind flags),
 * so detection details never make two parameters differ.
 */
package ro.dalvetec.exml.editor.xmleditor.transform;

import java.util.Objects;

import ro.dalvetec.options.PersistentObject;

/**
 * A parameter of a transformation (an XSLT or XQuery parameter): its value, and what was
 * detected about it in the stylesheet (default value, description, location).
 */
public class TransformationParameter implements PersistentObject, Cloneable {

  /**
   * May stay null when built with the no-argument constructor; equals, hashCode and toString all
   * accept a null name.
   */
  private String name;
  private String value;
  private String defaultValue;
  private String description;
  private String comment;
  private boolean hasXPathValue;
  private boolean isStatic;
  private boolean detected;
  private String systemID;
  /**
   * Set and read as given; nothing here compares levels.
   */
  private int level;
  /**
   * The four position fields are set independently, with no check that the end follows the start;
   * they stay 0 until set.
   */
  private int startLine;
  private int startColumn;
  private int endLine;
  private int endColumn;

  /**
   * Constructor.
   */
  public TransformationParameter() {
  }

  /**
   * @param name The name.
   * @param value The value, <code>null</code> if not set.
   */
  public TransformationParameter(String name, String value) {
    // Every other field keeps its Java default: null strings, false flags and 0 numbers.
    this.name = name;
    this.value = value;
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public String getValue() { return value; }
  public void setValue(String value) { this.value = value; }
  public String getDefaultValue() { return defaultValue; }
  public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
  public boolean hasXPathValue() { return hasXPathValue; }
  public void setHasXPathValue(boolean hasXPathValue) { this.hasXPathValue = hasXPathValue; }
  public boolean isStatic() { return isStatic; }
  public void setStatic(boolean isStatic) { this.isStatic = isStatic; }
  public boolean isDetected() { return detected; }
  public void setDetected(boolean detected) { this.detected = detected; }
  public String getSystemID() { return systemID; }
  public void setSystemID(String systemID) { this.systemID = systemID; }
  /** @return The import precedence level of the declaring stylesheet. */
  public int getLevel() { return level; }
  public void setLevel(int level) { this.level = level; }
  public void setStartLine(int startLine) { this.startLine = startLine; }
  public void setStartColumn(int startColumn) { this.startColumn = startColumn; }
  public void setEndLine(int endLine) { this.endLine = endLine; }
  public void setEndColumn(int endColumn) { this.endColumn = endColumn; }
  public int getStartLine() { return startLine; }
  public int getStartColumn() { return startColumn; }
  public int getEndLine() { return endLine; }
  public int getEndColumn() { return endColumn; }

  /**
   * @param comment The comment found before the declaration, used as description.
   */
  public void setComment(String comment) {
    this.comment = comment;
  }

  /**
   * @return The comment found before the declaration.
   */
  public String getComment() {
    return comment;
  }

  /**
   * @return The description, or the comment found before the declaration.
   */
  public String getParamDescription() {
    // Any non-null description wins, even an empty one; only a null description falls back to the
    // comment, which may itself be null.
    return description != null ? description : comment;
  }

  /**
   * Parameters are equal when they have the same name, value and kind.
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    // Also returns false for null, because instanceof is false for null.
    if (!(obj instanceof TransformationParameter)) {
      return false;
    }
    TransformationParameter p = (TransformationParameter) obj;
    // Default value, description, comment, detected flag, system ID, level and positions are
    // ignored, so the same parameter found in two stylesheets with the same value compares equal.
    return Objects.equals(name, p.name) && Objects.equals(value, p.value)
        && hasXPathValue == p.hasXPathValue && isStatic == p.isStatic;
  }

  @Override
  public int hashCode() {
    // Hashes only name and value, a subset of the fields equals compares, so equal parameters
    // always get equal hashes.
    return Objects.hash(name, value);
  }

  @Override
  public Object clone() {
    try {
      // The field-by-field copy is fully independent, since every field is a primitive or an
      // immutable String.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // Unreachable in practice: the class implements Cloneable, so Object.clone does not throw.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    // A missing name or value prints as "null", for example "p=null".
    return name + "=" + value;
  }
}
