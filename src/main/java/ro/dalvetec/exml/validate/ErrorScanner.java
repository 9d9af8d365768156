package ro.dalvetec.exml.validate;

import java.io.Reader;

/**
 * <p>Error scanner API. Implementations of this interface are able to
 * parse error messages from the output of associated validation/parsing engines.</p>
 */
public interface ErrorScanner {

  /**
   * Type of scanner: none.
   */
  int TYPE_NONE = 0;
  /**
   * Type of scanner: single.
   */
  int TYPE_SINGLE = 1;
  /**
   * Type of scanner: multiple.
   */
  int TYPE_MULTIPLE = 2;

  /**
   * No detection type.
   */
  int DETECTION_NONE = 0;
  /**
   * Default detection type.
   */
  int DETECTION_DEFAULT = 1;
  /**
   * Alternate detection type.
   */
  int DETECTION_ALTERNATE = 3;

  /**
   * Schema detection type.
   */
  int DETECTION_SCHEMA = 2;

  /**
   * Name of the engine used by the base scanner.
   */
  String XERCES_ENGINE = "Xerces";

  /**
   * Name of the engine used by the CSS scanner.
   */
  String W3C_CSS_ENGINE = "W3C CSS Validator";

  /**
   * Name of the engine used by the LESS CSS scanner.
   */
  String LESS_CSS_ENGINE = "LESS CSS Validator";

  /**
   * Name of the engine used by the JSON scanner.
   */
  String JSON_ENGINE = "JSON Validator";

  /**
   * Name of the engine used by the JSON5 scanner.
   */
  String JSON5_ENGINE = "JSON5 Validator";

  /**
   * Name of the engine used by the JSON schema scanner.
   */
  String JSON_SCHEMA_ENGINE = "JSON Schema Validator";
  /**
   * Name of the engine used by the JSON Schematron scanner.
   */
  String JSON_SCHEMATRON_ENGINE = "JSON Schematron Validator";

  /**
   * Name of the engine used by the YAML scanner.
   */
  String YAML_ENGINE = "YAML Validator";

  /**
   * Name of the engine used by the markdown Schematron scanner.
   */
  String MARKDOWN_SCHEMATRON_ENGINE = "Markdown Schematron Validator";

  /**
   * Name of the engine used by the HTML Schematron scanner.
   */
  String HTML_SCHEMATRON_ENGINE = "HTML Schematron Validator";

  /**
   * Name of the engine used by the markdown as HTML Schematron scanner.
   */
  String MARKDOWN_HTML_SCHEMATRON_ENGINE = "Markdown as HTML Schematron Validator";

  /**
   * Name of the engine used by the markdown as DITA Schematron scanner.
   */
  String MARKDOWN_DITA_SCHEMATRON_ENGINE = "Markdown as DITA Schematron Validator";

  /**
   * Name of the engine used by the HTML scanner.
   */
  String W3C_HTML_ENGINE = "W3C HTML Validator";

  /**
   * Name of the engine used by the XHTML scanner.
   */
  String W3C_XHTML_ENGINE = "W3C XHTML Validator";

  /**
   * Name of the Jing engine.
   */
  String JING_ENGINE = "Jing";

  /**
   * Name of the engine used by the WSDL scanner.
   */
  String WSDL_ENGINE = "WSDL Analyzer";

  /**
   * Name of the engine used by the XProc scanner.
   */
  String XPROC_ENGINE = "XProc Schema Validator";

  /**
   * Name of the engine used by the ISO Schematron scanner.
   */
  String ISO_SCHEMATRON_ENGINE = "ISO Schematron";

  /**
   * Name of the engine used by the Schematron 1.5 scanner.
   */
  String SCHEMATRON_15_ENGINE = "Schematron 1.5";

  /**
   * Name of the oXygen engine.
   */
  String OXYGEN_ENGINE = "oXygen";



  /**
   * Scans the specified engine output and parses messages.
   *
   * @param base Base URL.
   * @param externalReader Engine output.
   * @param readerStartPos Start position in the reader.
   * @param readerStopPos End position in the reader.
   *
   * @return The results.
   */
  ValidationResult scan(String base,
      Reader externalReader,
      int readerStartPos,
      int readerStopPos);

  /**
   * Checks whether this error scanner is actually an empty scanner.
   *
   * @return <code>true</code> if the scanner is an empty one.
   */
  boolean isEmpty();

  /**
   * @return <code>true</code> if the scanner can validate while the user types (it reads the
   * content it is given, not the saved file).
   */
  default boolean isAutomaticValidationSupported() {
    return true;
  }

}
