package ro.dalvetec.exml.validate.scanners.json;

import ro.dalvetec.exml.validate.external.api.ExternalValidator;
import ro.dalvetec.exml.validate.external.api.ValidationException;
import ro.dalvetec.exml.validate.external.json.JSONValidator;

/**
 * Creates the validator for a schema URL.
 */
public class ExternalValidatorFactory {

  /**
   * Private constructor.
   */
  private ExternalValidatorFactory() {
  }

  /**
   * @param schemaUrl The schema URL.
   *
   * @return The validator; its schema problem, if any, is kept in it.
   *
   * @throws ValidationException If no validator can be made for the schema.
   */
  public static ExternalValidator create(String schemaUrl) throws ValidationException {
    return new JSONValidator(schemaUrl);
  }
}
