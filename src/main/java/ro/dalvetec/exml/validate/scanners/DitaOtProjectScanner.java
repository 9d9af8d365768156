/*
 * Widens the map rule of DitaResourcesScanner: besides the references the base class treats as
 * maps, any input or include element carrying an href or conref is parsed in turn, whatever its
 * format or extension. Missing targets are still reported, and references with external scope are
 * still skipped.
 */
package ro.dalvetec.exml.validate.scanners;

import org.xml.sax.Attributes;

import ro.dalvetec.exml.editor.validate.DitaCompletenessValidationUnitAdvancedSettingsPO;

/**
 * Checks a DITA-OT project file: the resources it lists (inputs, included projects) must exist,
 * and the maps among them are checked like the maps of a DITA map.
 */
public class DitaOtProjectScanner extends DitaResourcesScanner {

  /**
   * @param editingContext The editing context of the validation, may be <code>null</code>.
   * @param settings The settings of the check, may be <code>null</code>.
   */
  public DitaOtProjectScanner(Object editingContext, DitaCompletenessValidationUnitAdvancedSettingsPO settings) {
    super(editingContext, settings);
  }

  @Override
  protected boolean isMapReference(String localName, Attributes atts) {
    // The inputs of a project are maps; included projects are checked the same way.
    return "input".equals(localName) || "include".equals(localName) || super.isMapReference(localName, atts);
  }
}
