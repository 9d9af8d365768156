/*
 * Holds the ordered list of validation units of a scenario. The list is never null after
 * setValidationUnits, and clone copies each unit so that copies can be edited on their own.
 */
package ro.dalvetec.exml.editor.validate;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.editor.scenario.BaseScenario;

/**
 * A validation scenario: the validation units run when a document is validated.
 */
public class ValidationScenario extends BaseScenario {

  /**
   * The units, in the order they run.
   */
  private List<ValidationUnit> validationUnits = new ArrayList<ValidationUnit>();

  /**
   * @return The units, in the order they run.
   */
  public List<ValidationUnit> getValidationUnits() {
    return validationUnits;
  }

  /**
   * @param validationUnits The units, in the order they run.
   */
  public void setValidationUnits(List<ValidationUnit> validationUnits) {
    // A null list is replaced by an empty one, so callers can iterate without checking for null.
    this.validationUnits = validationUnits != null ? validationUnits : new ArrayList<ValidationUnit>();
  }

  @Override
  public Object clone() {
    ValidationScenario clone = (ValidationScenario) super.clone();
    // The clone gets its own list of cloned units. Without this, editing a unit of the copy would
    // also change the original scenario.
    clone.validationUnits = new ArrayList<ValidationUnit>();
    for (ValidationUnit unit : validationUnits) {
      clone.validationUnits.add((ValidationUnit) unit.clone());
    }
    return clone;
  }
}
