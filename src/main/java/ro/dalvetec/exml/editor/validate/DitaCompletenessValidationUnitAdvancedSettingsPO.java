/*
 * Stores the settings of a DITA completeness check. It has no fields, so a clone carries no state.
 */
package ro.dalvetec.exml.editor.validate;

import ro.dalvetec.options.PersistentObject;

/**
 * The settings of a DITA map completeness check validation unit.
 */
public class DitaCompletenessValidationUnitAdvancedSettingsPO implements PersistentObject, Cloneable {

  @Override
  public Object clone() {
    try {
      // The class implements Cloneable, so this catch is never reached; it only turns the checked
      // exception into an unchecked one.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
