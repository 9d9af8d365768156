package ro.dalvetec.util.editorvars;

import ro.dalvetec.options.PersistentObject;

/**
 * An editor variable defined by the user: a name, the value it expands to and a description.
 */
public class UserEditorVariablePO implements PersistentObject, Cloneable {
  /** The name, used as <code>${name}</code>. */
  private String name;
  /** The value. */
  private String value;
  /** The description. */
  private String description;

  /**
   * Constructor, for persistence.
   */
  public UserEditorVariablePO() {
  }

  /**
   * Constructor.
   *
   * @param name The name.
   * @param value The value.
   * @param description The description.
   */
  public UserEditorVariablePO(String name, String value, String description) {
    this.name = name;
    this.value = value;
    this.description = description;
  }

  /** @return The name. */
  public String getName() {
    return name;
  }

  /** @param name The name. */
  public void setName(String name) {
    this.name = name;
  }

  /** @return The value. */
  public String getValue() {
    return value;
  }

  /** @param value The value. */
  public void setValue(String value) {
    this.value = value;
  }

  /** @return The description. */
  public String getDescription() {
    return description;
  }

  /** @param description The description. */
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
