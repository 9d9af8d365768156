package ro.dalvetec.exml.validate.scanners.json;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.external.api.ValidationException;
import ro.dalvetec.exml.validate.external.api.ValidationSeverity;
import ro.dalvetec.exml.validate.external.json.JSONValidator;
import ro.dalvetec.exml.validate.scanners.ScannerRegistry;
import ro.dalvetec.exml.validate.scanners.ValidationInfoFactory;

/**
* Validator JSON with JSON Schema support
*
*/
public class JsonSchemaScanner extends JsonScanner {

  /** The json schema options. */
  private JsonSchemaOptions options;

  /**
   * Constructor
   * @param options JSON Schema options
   */
  public JsonSchemaScanner(JsonSchemaOptions options) {
    this.options = options;
  }
  
  /**
   * The default buffer size for the schema validator.
   * 
   * @return always 64.
   */
  @Override
  protected long getBufferSize() {
    return 64;
  }
  
  /**
   * Scans the given text with the json schema validator.
   * @param systemID The system ID of the reader, if any.
   * @param reader The reader to scan; must not be null.
   * @param checkTarget Check target
   * @param optionsBitSet Option bit set at check time.
   *
   * @return The validation events produced.
   */
  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader reader, int checkTarget, int optionsBitSet) {
    // Stays null unless the associated schema is used and a URL is set. It is only passed to the
    // usage report.
    String[] schemas = null;
    if(options.useAssociatedSchema() && options.getSchemaUrl() != null) {
      schemas = new String[] {options.getSchemaUrl()};
    }
    ScannerRegistry.reportStart("JSON Schema Scanner", systemID, schemas);
    
    // Check target 1 skips schema validation and runs only the JsonScanner parse check.
    if(checkTarget == 1) {
      return super.validate(systemID, reader, checkTarget, optionsBitSet);
    }
    
    // reset reader after used here
    try {
      // Rewinds the reader so the validator reads from the start. A reader that cannot reset is
      // used from wherever it stands.
      reader.reset();
    } catch (IOException e1) {
      // Not reset
    }
    // Loading the schema happens here. Its failure shows up as getSchemaException, not as a thrown
    // exception.
    JSONValidator jsonValidator = new JSONValidator(reader, systemID, new JsonSchemaLoader(systemID));
    List<DocumentPositionedInfo> foundExceptions = null;
    ValidationException schemaException = jsonValidator.getSchemaException();
    if(schemaException != null) {
      // local schema errors are directly reported as DocumentPositionedInfo validation problems
      if(!"Invalid associated schema".equals( schemaException.getMessage())){
        DocumentPositionedInfo valInfo = ValidationInfoFactory.create(schemaException);
        // assign the anchor when the schema error comes from a validation violation
        if (schemaException.getCause() instanceof org.everit.json.schema.ValidationException) {
          String pointerToViolation = ((org.everit.json.schema.ValidationException) schemaException.getCause()).getPointerToViolation();
          valInfo.setAnchor(new JSONPointerAnchor(pointerToViolation));
        }
        foundExceptions = new ArrayList<DocumentPositionedInfo>();
        foundExceptions.add(valInfo);
      } else if(checkTarget == 0){
        // Report warning that schema could not be loaded.
        foundExceptions = new ArrayList<DocumentPositionedInfo>();
        foundExceptions.add(
            ValidationInfoFactory.create(
                new ValidationException(
                    messages.getString("JSON_definition_file_cannot_be_validated"),
                    systemID,
                    ValidationSeverity.WARNING, null /* Cause */))
        );
      }
    }
    // Ignored-property warnings follow any schema error. The list is created only when something
    // must be added.
    List<ValidationException> ignoredPropsWarnings = jsonValidator.getIgnoredPropsWarnings();
    if(!ignoredPropsWarnings.isEmpty()) {
      if(foundExceptions == null) {
        foundExceptions = new ArrayList<DocumentPositionedInfo>();
      }
      for (ValidationException ignoreWarning : ignoredPropsWarnings) {
        DocumentPositionedInfo valInfo = ValidationInfoFactory.create(ignoreWarning);
        foundExceptions.add(valInfo);
        if (ignoreWarning.getCause() instanceof org.everit.json.schema.ValidationException) {
          String pointerToViolation = ((org.everit.json.schema.ValidationException) ignoreWarning.getCause()).getPointerToViolation();
          valInfo.setAnchor(new JSONPointerAnchor(pointerToViolation));
        }
      }
    }
    
    // Reports 0 when foundExceptions is still null.
    ScannerRegistry.reportEnd(foundExceptions != null && !foundExceptions.isEmpty() ? foundExceptions.size() : 0);
    // Null, not an empty list, when nothing was found.
    return foundExceptions;
  }

  /**
   * Get scanner name.
   * 
   * @return The scanner name.
   */
  @Override
  protected String getScannerName() {
    return "JSON Schema Validator";
  }
}
