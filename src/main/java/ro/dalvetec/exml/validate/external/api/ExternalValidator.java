package ro.dalvetec.exml.validate.external.api;

import java.io.Reader;
import java.util.List;
import java.util.Map;

import javax.xml.transform.URIResolver;

/**
 * A validator outside the XML engines (JSON Schema, Ant...), loaded by the scanners.
 */
public interface ExternalValidator {

  /**
   * Validates a document.
   *
   * @param reader The document.
   * @param systemID The system ID of the document.
   * @param uriResolver Resolves the references of the document.
   * @param parameters Parameters of the validator, <code>null</code> if none.
   *
   * @return The problems, <code>null</code> or empty if none; a validation that cannot run gives a
   * fatal problem.
   */
  List<ValidationException> validate(Reader reader, String systemID, URIResolver uriResolver,
      Map<String, Object> parameters);
}
