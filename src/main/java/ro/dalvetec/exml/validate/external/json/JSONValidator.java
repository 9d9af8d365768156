/*
 * Validates JSON documents with an everit Schema loaded by JsonSchemaLoader, either from a given
 * URL or from the $schema member of a document. Parsing keeps source locations, so each leaf
 * violation can be mapped back to a line and column through its JSON pointer. A schema that failed
 * to load is remembered in schemaException, and every later validate call then reports one fatal
 * problem. The document constructor also validates at once and keeps the first violation in
 * schemaException.
 */
package ro.dalvetec.exml.validate.external.json;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.URIResolver;

import org.everit.json.schema.Schema;
import org.json.JSONException;
import org.json.JSONLocation;
import org.json.JSONObject;
import org.json.JSONPointer;
import org.json.JSONTokener;
import org.json.oxygen.JSONUtil;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.exml.validate.external.api.ExternalValidator;
import ro.dalvetec.exml.validate.external.api.ValidationException;
import ro.dalvetec.exml.validate.external.api.ValidationSeverity;
import ro.dalvetec.exml.validate.scanners.json.JsonSchemaLoader;

/**
 * Validates JSON documents against a JSON Schema (everit). Each violation is reported with the
 * position of the value it is about, and the everit exception as cause (it holds the JSON pointer
 * of the value).
 */
public class JSONValidator implements ExternalValidator {

  /**
   * The message of the problem when the associated schema cannot be loaded.
   */
  public static final String INVALID_ASSOCIATED_SCHEMA = "Invalid associated schema";

  /**
   * The schema, <code>null</code> if it could not be loaded.
   */
  private Schema schema;

  /**
   * The problem with the schema (or, for a document validated on creation, the first violation),
   * <code>null</code> if none.
   */
  private ValidationException schemaException;

  /**
   * Warnings about the schema properties the validation ignores.
   */
  private final List<ValidationException> ignoredPropsWarnings = new ArrayList<ValidationException>();

  /**
   * Creates the validator for a schema.
   *
   * @param schemaUrl The schema URL.
   */
  public JSONValidator(String schemaUrl) {
    try {
      // Loading errors, checked or runtime, leave schema null and are kept as the cause of later
      // problems.
      schema = new JsonSchemaLoader(null).load(schemaUrl);
    } catch (IOException | RuntimeException e) {
      schemaException = new ValidationException(e.getMessage(), schemaUrl, ValidationSeverity.ERROR, e);
    }
  }

  /**
   * Validates a document against the schema it names in <code>$schema</code>. A schema that cannot
   * be loaded gives the problem {@link #INVALID_ASSOCIATED_SCHEMA}; the violations of the document
   * give the schema problem, with the everit exception as cause.
   *
   * @param reader The document.
   * @param systemID The system ID of the document.
   * @param loader Loads the schema.
   */
  public JSONValidator(Reader reader, String systemID, JsonSchemaLoader loader) {
    Object document;
    try {
      // Reads the whole content; a read or parse failure leaves schema null, so validate will
      // report a fatal problem.
      document = parse(IOUtil.read(reader).toString());
    } catch (IOException | JSONException e) {
      schemaException = new ValidationException(INVALID_ASSOCIATED_SCHEMA, systemID, ValidationSeverity.ERROR, e);
      return;
    }
    // $schema is looked up only when the root is an object; arrays and scalars give null.
    Object location = document instanceof JSONObject ? ((JSONObject) document).opt("$schema") : null;
    try {
      schema = loader.load(String.valueOf(location));
    } catch (IOException | RuntimeException e) {
      schemaException = new ValidationException(INVALID_ASSOCIATED_SCHEMA, systemID, ValidationSeverity.ERROR, e);
      return;
    }
    // The schema loaded, so validate works normally afterwards; only the first violation is kept
    // here.
    List<ValidationException> problems = check(document, systemID);
    if (!problems.isEmpty()) {
      schemaException = problems.get(0);
    }
  }

  @Override
  public List<ValidationException> validate(Reader reader, String systemID, URIResolver uriResolver,
      Map<String, Object> parameters) {
    List<ValidationException> problems = new ArrayList<ValidationException>();
    // A schema that failed to load is reported as a fatal problem on every call, without reading
    // the document.
    if (schema == null) {
      problems.add(new ValidationException(INVALID_ASSOCIATED_SCHEMA, systemID, ValidationSeverity.FATAL,
          schemaException));
      return problems;
    }
    Object document;
    try {
      document = parse(IOUtil.read(reader).toString());
    } catch (JSONException e) {
      // A parse error keeps the position the tokenizer reports, and nothing is validated.
      problems.add(new ValidationException(e.getMessage(), systemID, ValidationSeverity.FATAL,
          e.getLine(), e.getColumn()));
      return problems;
    } catch (IOException e) {
      problems.add(new ValidationException(e.getMessage(), systemID, ValidationSeverity.FATAL, e));
      return problems;
    }
    problems.addAll(check(document, systemID));
    return problems;
  }

  /**
   * @param text The JSON text.
   *
   * @return The parsed value, with the source locations.
   */
  private static Object parse(String text) {
    // Both constructors and validate go through here, so check and the pointer queries always see
    // the same parsed form with its locations.
    return JSONUtil.createJsonInstance(new JSONTokener(text), true);
  }

  /**
   * @param document The parsed document.
   * @param systemID Its system ID.
   *
   * @return The violations, one for each leaf everit exception.
   */
  private List<ValidationException> check(Object document, String systemID) {
    List<ValidationException> problems = new ArrayList<ValidationException>();
    try {
      // everit throws one exception for the whole document; its tree of causing exceptions holds
      // the individual violations.
      schema.validate(document);
    } catch (org.everit.json.schema.ValidationException e) {
      addLeaves(e, document, systemID, problems);
    }
    // An empty list means the document is valid.
    return problems;
  }

  /**
   * Adds a problem for each violation that has no causes of its own.
   */
  private static void addLeaves(org.everit.json.schema.ValidationException e, Object document,
      String systemID, List<ValidationException> problems) {
    // Only leaves are reported: a parent with two failing causes, such as two missing required
    // properties, yields two problems and none for itself.
    if (e.getCausingExceptions() == null || e.getCausingExceptions().isEmpty()) {
      int line = -1;
      int column = -1;
      try {
        // The pointer is resolved in the parsed document to find the offending value; when it
        // resolves to nothing or the query throws, the position stays -1, -1.
        JSONLocation location = new JSONPointer(e.getPointerToViolation()).queryLocationFrom(document);
        if (location != null) {
          line = location.getLine();
          column = location.getColumn();
        }
      } catch (RuntimeException ex) {
        // No position.
      }
      ValidationException problem = new ValidationException(e.getMessage(), systemID,
          ValidationSeverity.ERROR, line, column);
      // The position constructor sets no cause, so initCause succeeds; the everit exception stays
      // reachable for its pointer.
      problem.initCause(e);
      problems.add(problem);
    } else {
      for (org.everit.json.schema.ValidationException cause : e.getCausingExceptions()) {
        addLeaves(cause, document, systemID, problems);
      }
    }
  }

  /**
   * @return The problem with the schema, <code>null</code> if none.
   */
  public ValidationException getSchemaException() {
    return schemaException;
  }

  /**
   * @return Warnings about the schema properties the validation ignores.
   */
  public List<ValidationException> getIgnoredPropsWarnings() {
    return ignoredPropsWarnings;
  }
}
