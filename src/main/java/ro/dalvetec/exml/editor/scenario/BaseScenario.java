/*
 * Abstract persistent base of scenarios, holding a name, a type and the document type that owns
 * the scenario, exposed through plain accessors. clone is a shallow field copy, which is complete
 * for these fields since they are strings and a boolean; subclass fields are copied by reference
 * unless the subclass overrides clone. ScenarioFinder matches scenarios by getName.
 */
package ro.dalvetec.exml.editor.scenario;

import java.util.Map;

import ro.dalvetec.options.PersistentObject;

/**
 * The base of the transformation and validation scenarios: a named, typed configuration that can
 * belong to a document type.
 */
public abstract class BaseScenario implements PersistentObject, Cloneable {

  /**
   * The name.
   */
  private String name;

  /**
   * The type, for example "XSL", "XML", "ANT".
   */
  private String type;

  /**
   * <code>true</code> if the scenario belongs to a document type.
   */
  private boolean fromDoctype;

  /**
   * The id of the document type the scenario belongs to.
   */
  private String documentTypeID;

  /**
   * The name of the document type the scenario belongs to.
   */
  private String documentTypeName;

  /**
   * Constructor.
   */
  protected BaseScenario() {
  }

  /**
   * @param name The name.
   * @param type The type.
   */
  protected BaseScenario(String name, String type) {
    // Nothing is checked, so a null name is accepted; ScenarioFinder never matches such a
    // scenario, since it calls equals on the requested name.
    this.name = name;
    this.type = type;
  }

  /** @return The name. */
  public String getName() {
    return name;
  }

  /** @param name The name. */
  public void setName(String name) {
    this.name = name;
  }

  /** @return The type. */
  public String getType() {
    return type;
  }

  /** @param type The type. */
  public void setType(String type) {
    this.type = type;
  }

  /** @return <code>true</code> if the scenario belongs to a document type. */
  public boolean isFromDoctype() {
    return fromDoctype;
  }

  /** @param fromDoctype <code>true</code> if the scenario belongs to a document type. */
  public void setFromDoctype(boolean fromDoctype) {
    this.fromDoctype = fromDoctype;
  }

  /** @return The id of the owner document type. */
  public String getDocumentTypeID() {
    return documentTypeID;
  }

  /** @param documentTypeID The id of the owner document type. */
  public void setDocumentTypeID(String documentTypeID) {
    this.documentTypeID = documentTypeID;
  }

  /** @return The name of the owner document type. */
  public String getDocumentTypeName() {
    return documentTypeName;
  }

  /** @param documentTypeName The name of the owner document type. */
  public void setDocumentTypeName(String documentTypeName) {
    this.documentTypeName = documentTypeName;
  }

  /**
   * Sets the values of the parameters named in the map. The base scenario has no parameters.
   *
   * @param parameters Parameter values by name.
   */
  public void updateParameters(Map<String, String> parameters) {
  }

  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    try {
      // Cloneable is implemented, so this does not throw here. The catch wraps the checked
      // exception so that clone() needs no throws clause.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Returns the name as it is, which is null when no name has been set.
    return name;
  }
}
