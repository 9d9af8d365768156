/*
 * Holds one ANT property of a scenario: name, description, value, default, a type code from the
 * TYPE_ constants, and optional allowed values. Parameters are identified by name: the compare key
 * and the hash code use only the name, while equals also checks value and type. clone copies the
 * allowed-values array so copies can be edited apart.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter;

import java.util.Objects;

import ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterBase;
import ro.dalvetec.options.PersistentObject;

/**
 * A parameter (property) of an ANT transformation scenario.
 */
public class ANTParameter implements PersistentObject, Cloneable, ParameterBase {

  /** Type: boolean, chosen from the possible values. */
  public static final int TYPE_BOOLEAN = 0;
  /** Type: text. */
  public static final int TYPE_STRING = 1;
  /** Type: file path. */
  public static final int TYPE_FILE = 2;
  /** Type: directory path. */
  public static final int TYPE_DIR = 3;
  /** Type: enumeration, chosen from the possible values. */
  public static final int TYPE_ENUM = 4;
  /** Type: file or directory path. */
  public static final int TYPE_FILE_OR_DIR = 5;
  /** Type: URL. */
  public static final int TYPE_URL = 6;

  private String name;
  private String description;
  private String value;
  private String defaultValue;
  private int type;
  /**
   * Null means any value is allowed.
   */
  private String[] possibleValues;

  /**
   * Constructor.
   */
  public ANTParameter() {
  }

  /**
   * @param name The name.
   * @param description The description.
   * @param value The value, <code>null</code> if not set.
   * @param type The type, one of the TYPE_ constants.
   */
  public ANTParameter(String name, String description, String value, int type) {
    // The default value and the possible values stay null.
    this.name = name;
    this.description = description;
    this.value = value;
    this.type = type;
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
  public String getValue() { return value; }
  public void setValue(String value) { this.value = value; }
  public String getDefaultValue() { return defaultValue; }
  public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
  /** @return The type, one of the TYPE_ constants. */
  public int getType() { return type; }
  public void setType(int type) { this.type = type; }
  /** @return The values a boolean or enumeration parameter can take, <code>null</code> for any. */
  public String[] getPossibleValues() { return possibleValues; }
  public void setPossibleValues(String[] possibleValues) { this.possibleValues = possibleValues; }

  /**
   * @return The first line of the description, <code>null</code> if there is none.
   */
  public String getSingleLineDescription() {
    if (description == null) {
      return null;
    }
    // Trimmed first, so leading blank lines are skipped. "  Title\r\nMore" gives "Title", the
    // trailing \r being trimmed away.
    String d = description.trim();
    int nl = d.indexOf('\n');
    return nl == -1 ? d : d.substring(0, nl).trim();
  }

  /**
   * @return The name: parameters of a scenario are told apart by name.
   */
  @Override
  public String getCompareKey() {
    // Only the name is used, so two parameters of one name count as the same entry.
    return name;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ANTParameter)) {
      return false;
    }
    ANTParameter p = (ANTParameter) obj;
    // Description, default value and possible values are ignored, but a different value or type
    // makes parameters unequal.
    return Objects.equals(name, p.name) && Objects.equals(value, p.value) && type == p.type;
  }

  @Override
  public int hashCode() {
    // Hashes only the name, which equals also compares, so equal parameters always get equal
    // hashes.
    return Objects.hashCode(name);
  }

  @Override
  public Object clone() {
    try {
      ANTParameter p = (ANTParameter) super.clone();
      if (possibleValues != null) {
        // The array is copied, so changing an entry of the clone's array leaves the original's
        // array alone. A null array stays null.
        p.possibleValues = possibleValues.clone();
      }
      return p;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    // A missing value prints as "null", for example "p=null".
    return name + "=" + value;
  }
}
