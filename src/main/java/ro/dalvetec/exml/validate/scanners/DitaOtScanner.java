/*
 * Exposes DitaOtProjectScanner through ErrorScanner, so the crawl follows input and include
 * elements as well as map references. scan wraps a plain ScanResult in an ErrorScanResult that
 * carries the same problems, ID values, URLs and document types. A ValidationResult passes through
 * unchanged.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.Reader;

import ro.dalvetec.exml.editor.validate.DitaCompletenessValidationUnitAdvancedSettingsPO;
import ro.dalvetec.exml.validate.ErrorScanResult;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ScanResult;
import ro.dalvetec.exml.validate.ValidationResult;

/**
 * The "DITA-OT Project Validation and Completeness Check" engine (see {@link DitaOtProjectScanner}).
 */
public class DitaOtScanner extends DitaOtProjectScanner implements ErrorScanner {

  /**
   * @param editingContext The editing context of the validation, may be <code>null</code>.
   * @param settings The settings of the check, may be <code>null</code>.
   */
  public DitaOtScanner(Object editingContext, DitaCompletenessValidationUnitAdvancedSettingsPO settings) {
    super(editingContext, settings);
  }

  @Override
  public ValidationResult scan(String systemId, Reader reader, int readerStartPos, int readerStopPos) {
    ScanResult checked = super.scan(systemId, reader, readerStartPos, readerStopPos);
    if (checked instanceof ValidationResult) {
      return (ValidationResult) checked;
    }
    // With a null inherited result, the wrapper is built from null problems and nothing else is
    // copied.
    ErrorScanResult result = new ErrorScanResult(checked != null ? checked.getProblems() : null);
    if (checked != null) {
      result.setIdValues(checked.getIdValues());
      result.setUrls(checked.getUrls());
      result.setDocumentTypes(checked.getDocumentTypes());
    }
    return result;
  }

  @Override
  public boolean isEmpty() {
    // Always false, so any CompoundErrorScanner holding this engine also reports false from
    // isEmpty.
    return false;
  }
}
