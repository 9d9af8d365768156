/*
 * Describes one validation step: the resource, the engine, the optional schema, the engine
 * settings and two flags. The full constructor takes the automatic flag from the engine;
 * afterwards the flag is a separate value that setAutomaticValidation can change. The no-argument
 * constructor leaves every field at null or false, for persistence to fill in. clone gives the
 * copy its own engine, schema and extensions array.
 */
package ro.dalvetec.exml.editor.validate;

import ro.dalvetec.options.PersistentObject;

/**
 * One validation of a validation scenario: a resource, the engine that validates it, and the
 * schema it is validated against.
 */
public class ValidationUnit implements PersistentObject, Cloneable {

  /**
   * The validated resource, may hold editor variables.
   */
  private String url;

  /**
   * The engine.
   */
  private ValidationEngine validationEngine;

  /**
   * The engine version, <code>null</code> if not set.
   */
  private String engineVersion;

  /**
   * The extension JARs of the engine, <code>null</code> if none.
   */
  private String[] extensions;

  /**
   * The kind of resource.
   */
  private ValidationUnitType validationType;

  /**
   * The schema, <code>null</code> to use the one the resource declares.
   */
  private ValidationUnitSchema validationSchema;

  /**
   * The settings of the engine, <code>null</code> for the defaults.
   */
  private PersistentObject validationAdvancedSettings;

  /**
   * <code>true</code> for the unit the scenario makes for the validated document.
   */
  private boolean defaultValidationUnit;

  /**
   * <code>true</code> if the unit runs when the document is validated as it is edited.
   */
  private boolean automaticValidation;

  /**
   * Constructor, for persistence.
   */
  public ValidationUnit() {
  }

  /**
   * Constructor.
   *
   * @param url The validated resource.
   * @param validationEngine The engine.
   * @param engineVersion The engine version.
   * @param extensions The extension JARs of the engine.
   * @param validationType The kind of resource.
   * @param validationSchema The schema, <code>null</code> to use the one the resource declares.
   */
  public ValidationUnit(String url, ValidationEngine validationEngine, String engineVersion, String[] extensions,
      ValidationUnitType validationType, ValidationUnitSchema validationSchema) {
    this.url = url;
    this.validationEngine = validationEngine;
    this.engineVersion = engineVersion;
    this.extensions = extensions;
    this.validationType = validationType;
    this.validationSchema = validationSchema;
    // Copied from the engine once, at construction. A null engine gives false. Later changes to
    // the engine do not reach this flag.
    this.automaticValidation = validationEngine != null && validationEngine.allowsAutomaticValidation();
  }

  /**
   * @return The validated resource.
   */
  public String getUrl() {
    return url;
  }

  /**
   * @return The engine.
   */
  public ValidationEngine getValidationEngine() {
    return validationEngine;
  }

  /**
   * @return The engine version, <code>null</code> if not set.
   */
  public String getEngineVersion() {
    return engineVersion;
  }

  /**
   * @return The extension JARs of the engine, <code>null</code> if none.
   */
  public String[] getExtensions() {
    return extensions;
  }

  /**
   * @return The kind of resource.
   */
  public ValidationUnitType getValidationType() {
    return validationType;
  }

  /**
   * @return The schema, <code>null</code> to use the one the resource declares.
   */
  public ValidationUnitSchema getValidationSchema() {
    return validationSchema;
  }

  /**
   * @param validationSchema The schema, <code>null</code> to use the one the resource declares.
   */
  public void setValidationSchema(ValidationUnitSchema validationSchema) {
    this.validationSchema = validationSchema;
  }

  /**
   * @return The settings of the engine, <code>null</code> for the defaults.
   */
  public PersistentObject getValidationAdvancedSettings() {
    return validationAdvancedSettings;
  }

  /**
   * @param validationAdvancedSettings The settings of the engine.
   */
  public void setValidationAdvancedSettings(PersistentObject validationAdvancedSettings) {
    this.validationAdvancedSettings = validationAdvancedSettings;
  }

  /**
   * @return <code>true</code> for the unit the scenario makes for the validated document.
   */
  public boolean isDefaultValidationUnit() {
    return defaultValidationUnit;
  }

  /**
   * @param defaultValidationUnit <code>true</code> for the unit of the validated document.
   */
  public void setDefaultValidationUnit(boolean defaultValidationUnit) {
    this.defaultValidationUnit = defaultValidationUnit;
  }

  /**
   * @return <code>true</code> if the unit runs when the document is validated as it is edited.
   */
  public boolean allowAutomaticValidation() {
    // Returns the stored flag, not the engine's own setting, so a value set through
    // setAutomaticValidation wins.
    return automaticValidation;
  }

  /**
   * @param automaticValidation <code>true</code> if the unit runs as the document is edited.
   */
  public void setAutomaticValidation(boolean automaticValidation) {
    this.automaticValidation = automaticValidation;
  }

  @Override
  public Object clone() {
    try {
      // super.clone copies the fields shallowly. The lines below replace the mutable ones that the
      // copy must own.
      ValidationUnit clone = (ValidationUnit) super.clone();
      // Each nested object is cloned only when present, so null stays null in the copy.
      clone.validationEngine = validationEngine != null ? (ValidationEngine) validationEngine.clone() : null;
      clone.validationSchema = validationSchema != null ? (ValidationUnitSchema) validationSchema.clone() : null;
      // The array is copied, but its Strings are shared, which is harmless because Strings cannot
      // change.
      clone.extensions = extensions != null ? extensions.clone() : null;
      // validationAdvancedSettings is not cloned, so the original and the copy share the same
      // settings object.
      return clone;
    } catch (CloneNotSupportedException e) {
      // Cannot happen, because the class implements Cloneable. The exception is wrapped so that
      // clone needs no throws clause.
      throw new IllegalStateException(e);
    }
  }
}
