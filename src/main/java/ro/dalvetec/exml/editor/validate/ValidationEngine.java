/*
 * Describes a validation engine by name and version, with a flag for whether it may run while
 * editing. Identity rests on the name alone, so two engines with different versions or flags
 * compare equal. Instances are persisted and cloned as part of validation units.
 */
package ro.dalvetec.exml.editor.validate;

import java.util.Objects;

import ro.dalvetec.options.PersistentObject;

/**
 * The engine of a validation unit: its name and whether it may run automatically while editing.
 */
public class ValidationEngine implements PersistentObject, Cloneable {

  /**
   * The engine name, for example "Xerces".
   */
  private String engineType;

  /**
   * The engine version, <code>null</code> for the default.
   */
  private String engineVersion;

  /**
   * <code>true</code> if the engine may run automatically.
   */
  private boolean allowsAutomaticValidation = true;

  /**
   * Constructor.
   */
  public ValidationEngine() {
  }

  /**
   * @param engineType The engine name.
   * @param allowsAutomaticValidation <code>true</code> if it may run automatically.
   */
  public ValidationEngine(String engineType, boolean allowsAutomaticValidation) {
    this.engineType = engineType;
    this.allowsAutomaticValidation = allowsAutomaticValidation;
  }

  /**
   * @param engineType The engine name.
   * @param engineVersion The engine version.
   */
  public ValidationEngine(String engineType, String engineVersion) {
    // This constructor leaves the automatic flag at its default of true.
    this.engineType = engineType;
    this.engineVersion = engineVersion;
  }

  /** @return The engine name. */
  public String getEngineType() {
    return engineType;
  }

  /** @return The engine version, <code>null</code> for the default. */
  public String getEngineVersion() {
    return engineVersion;
  }

  /** @return <code>true</code> if the engine may run automatically. */
  public boolean allowsAutomaticValidation() {
    return allowsAutomaticValidation;
  }

  @Override
  public boolean equals(Object obj) {
    // Only engineType is compared. For example, ("Xerces", true) and ("Xerces", false) are equal,
    // and two engines with null names are equal too.
    return obj instanceof ValidationEngine && Objects.equals(engineType, ((ValidationEngine) obj).engineType);
  }

  @Override
  public int hashCode() {
    // Uses the same single field as equals, so equal engines land in the same hash bucket.
    return Objects.hashCode(engineType);
  }

  @Override
  public Object clone() {
    try {
      // A shallow copy is complete here: the fields are Strings and a boolean. The catch below
      // cannot be reached, because the class implements Cloneable.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    // Returns null when no name was set.
    return engineType;
  }
}
