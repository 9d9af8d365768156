package ro.dalvetec.exml.validate.scanners.json;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.ValidationDescription;
import ro.dalvetec.exml.validate.external.api.ExternalValidator;
import ro.dalvetec.exml.validate.external.api.ValidationException;
import ro.dalvetec.exml.validate.external.json.JSONValidator;
import ro.dalvetec.exml.validate.scanners.ScannerRegistry;
import ro.dalvetec.exml.validate.scanners.ValidationInfoFactory;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Scanner for external validators
 *
 */
public class ExternalValidatorsScanner extends JsonScanner {

  /**
   * Validators created from the schema URLs
   */
  private List<ExternalValidator> validators;

  /**
   * Schema URLs
   */
  private List<String> schemaUrls;
  
  /**
   * Cached schema errors
   */
  private List<ValidationException> schemaErrors;
  

  /**
   * Constructor
   * @param schemaUrls Schema urls
   */
  public ExternalValidatorsScanner(List<String> schemaUrls) {
    // Stored as given; getSchemaUrls and createDescription read this field.
    this.schemaUrls = schemaUrls;
    this.validators = new ArrayList<ExternalValidator>();
    this.schemaErrors = new ArrayList<ValidationException>();
    
    if(schemaUrls != null) {
      for (String schemaUrl : schemaUrls) {
        // Null and blank URLs get no validator. A URL whose validator cannot be created is kept as
        // a schema error and reported on every scan.
        if(schemaUrl != null && !schemaUrl.trim().isEmpty()) {
          try {
            validators.add(ExternalValidatorFactory.create(schemaUrl));
          } catch (ValidationException e) {
            schemaErrors.add(e);
          }
        }
      }
    }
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
   * Scans the given text with the JSON validator.
   * @param systemID The system ID of the reader, if any.
   * @param reader The reader to scan; must not be null.
   * @param checkTarget Check target
   * @param optionsBitSet Option bit set at check time.
   *
   * @return The validation events produced.
   */
  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader reader, int checkTarget, int optionsBitSet) {
    ScannerRegistry.reportStart("JSON Scanner", systemID, null);
    List<DocumentPositionedInfo> result = new ArrayList<DocumentPositionedInfo>();
    // External validators run only when at least one exists and the check target is not 1.
    // Otherwise schema errors plus the JsonScanner parse check are reported.
    if(!validators.isEmpty() && checkTarget != 1) {
      if(!schemaErrors.isEmpty()) {
        // Construction errors come before this scan's findings.
        addDocumentInfos(result, schemaErrors);
      }
      
      for (ExternalValidator validator : validators) {
        // Reset stream before validating
        try {
          // The reader is rewound before each validator. A failed reset is ignored.
          reader.reset();
        } catch (IOException e) {
          // Not reset
        }
        List<ValidationException> exceptions = validator.validate(
            reader, 
            systemID, 
            CatalogResolverFactory.getURIResolver(), 
            null);
        if(exceptions != null) {
          addDocumentInfos(result, exceptions);
        }
        if(validator instanceof JSONValidator) {
          // Report local schema exceptions
          JSONValidator jsonValidator = (JSONValidator)validator;
          // Schema errors collected here are reported for this scan only.
          collectSchemaErrors(jsonValidator, result);
        }
      }
    } else {
      // Report schema errors and JSON parse errors from generic validator
      addDocumentInfos(result, schemaErrors);
      List<DocumentPositionedInfo> documentInfos = super.validate(systemID, reader, checkTarget, optionsBitSet);
      if(documentInfos != null) {
        result.addAll(documentInfos);
      }
    }

    ScannerRegistry.reportEnd(!result.isEmpty() ? result.size() : 0);
    // Null, not an empty list, when nothing was found.
    return !result.isEmpty() ? result : null;
  }

  /**
   * Collect schema errors.
   * 
   * @param validator JSON validator.
   * @param result Results.
   */
  private void collectSchemaErrors(JSONValidator validator, List<DocumentPositionedInfo> result) {
    // The schema exception and ignored-property warnings are reported now.
    if(validator.getSchemaException() != null) {
      addDocumentInfos(result, Collections.singletonList(validator.getSchemaException()));
    }
    List<ValidationException> ignoredPropsWarnings = validator.getIgnoredPropsWarnings();
    if(!ignoredPropsWarnings.isEmpty()){
      addDocumentInfos(result, ignoredPropsWarnings);
    }
  }

  /**
   * Add document infos
   * 
   * @param result Results
   * @param exceptions Document exceptions.
   */
  private void addDocumentInfos(List<DocumentPositionedInfo> result, List<ValidationException> exceptions) {
    for (ValidationException ve : exceptions) {
      DocumentPositionedInfo valInfo = ValidationInfoFactory.create(ve);
      // Only an everit cause carries a JSON pointer for the anchor.
      if (ve.getCause() instanceof org.everit.json.schema.ValidationException) {
        String pointerToViolation = ((org.everit.json.schema.ValidationException) ve.getCause()).getPointerToViolation();
        valInfo.setAnchor(new JSONPointerAnchor(pointerToViolation));
      }
      result.add(valInfo);
    }
  }

  /**
   * Create description
   * 
   * @param systemID System ID.
   * @return The validation description.
   */
  @Override
  protected ValidationDescription createDescription(String systemID) {
    ValidationDescription description = super.createDescription(systemID);
    // Schemas are listed in constructor order, including null or blank URLs that got no validator.
    description.setSchemas(schemaUrls != null ? schemaUrls.toArray(new String[0]) : new String[0]);
    return description;
  }

  /**
   * Get scanner name.
   * 
   * @return Scanner name.
   */
  @Override
  protected String getScannerName() {
    return "JSON Validator";
  }

  /**
   * Check whether this scanner has JSON validators.
   * 
   * @return TRUE if validators.
   */
  public boolean hasValidators() {
    return !validators.isEmpty();
  }
  
  /**
   * Get schema errors.
   * 
   * @return Schema errors.
   */
  public List<ValidationException> getSchemaErrors(){
    // A read-only view that also shows errors added after the call.
    return Collections.unmodifiableList(schemaErrors);
  }
  
  /**
   * Get schema urls.
   * 
   * @return Schema urls.
   */
  public List<String> getSchemaUrls() {
    return schemaUrls != null ? Collections.unmodifiableList(schemaUrls) : Collections.emptyList();
  }
}
