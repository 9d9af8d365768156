/*
 * Lists the kinds of resources a unit can validate, each tied to a fixed content type.
 * VALIDATION_TYPE_DETECTED_FROM_INPUT has none and takes its type from the resource itself.
 * getValidationInputType turns a unit type and a resource into the content type used for
 * validation. The static lookups go the other way, from a content type or a URL back to a unit
 * type.
 */
package ro.dalvetec.exml.editor.validate;

import ro.dalvetec.exml.editor.EditorFileTypes;

/**
 * The kind of resource a validation unit validates, with the content type its scanners are
 * chosen by.
 */
public enum ValidationUnitType {
  /** XML documents. */
  VALIDATION_TYPE_XML("text/xml"),
  /** XSLT stylesheets. */
  VALIDATION_TYPE_XSL("text/xsl"),
  /** XML Schemas. */
  VALIDATION_TYPE_XSD("text/xsd"),
  /** XQuery files. */
  VALIDATION_TYPE_XQUERY("text/xquery"),
  /** SQL files. */
  VALIDATION_TYPE_SQL("text/sql"),
  /** XProc pipelines. */
  VALIDATION_TYPE_XPROC("text/xproc"),
  /** Schematron schemas. */
  VALIDATION_TYPE_SCHEMATRON("text/sch"),
  /** ANT build files. */
  VALIDATION_TYPE_ANT("text/ant"),
  /** JSON documents. */
  VALIDATION_TYPE_JSON("text/json"),
  /** JSON lines documents. */
  VALIDATION_TYPE_JSONL("text/jsonl"),
  /** JSON schemas. */
  VALIDATION_TYPE_JSON_SCHEMA("text/json-schema"),
  /** YAML documents. */
  VALIDATION_TYPE_YAML("text/yaml"),
  /** HTML documents. */
  VALIDATION_TYPE_HTML("text/html"),
  /** Markdown documents. */
  VALIDATION_TYPE_MD("text/markdown"),
  /** The type is the one of the validated resource. */
  VALIDATION_TYPE_DETECTED_FROM_INPUT(null);

  /**
   * The content type, <code>null</code> when detected from the resource.
   */
  private final String contentType;

  ValidationUnitType(String contentType) {
    this.contentType = contentType;
  }

  /**
   * @return The content type, <code>null</code> when detected from the resource.
   */
  public String getContentType() {
    return contentType;
  }

  /**
   * @param resourceURL The validated resource.
   *
   * @return The content type the scanners are chosen by.
   */
  public String getValidationInputType(String resourceURL) {
    // Every constant except the detected one returns its fixed type without looking at the
    // resource.
    if (contentType != null) {
      return contentType;
    }
    // Reached only for VALIDATION_TYPE_DETECTED_FROM_INPUT. The type is looked up from the
    // resource location.
    String detected = EditorFileTypes.getContentType(resourceURL);
    // When detection finds nothing, the input is treated as XML. For example, an unknown resource
    // gives "text/xml".
    return detected != null ? detected : VALIDATION_TYPE_XML.contentType;
  }

  /**
   * @param contentType A content type.
   *
   * @return Its unit type; an unknown content type is detected from the resource.
   */
  public static ValidationUnitType getValidationUnitType(String contentType) {
    if (contentType != null) {
      // A linear scan in declaration order. The detected constant has a null content type, so it
      // never matches here. For example, "text/sch" gives VALIDATION_TYPE_SCHEMATRON.
      for (ValidationUnitType type : values()) {
        if (contentType.equals(type.contentType)) {
          return type;
        }
      }
    }
    // A null or unlisted content type, such as "text/css", falls back to detection from the
    // resource.
    return VALIDATION_TYPE_DETECTED_FROM_INPUT;
  }

  /**
   * @param resourceURL A resource.
   *
   * @return The unit type of its content type.
   */
  public static ValidationUnitType getValidationUnitTypeFromURL(String resourceURL) {
    // A location whose type cannot be found gives null, which getValidationUnitType turns into
    // VALIDATION_TYPE_DETECTED_FROM_INPUT.
    return getValidationUnitType(EditorFileTypes.getContentType(resourceURL));
  }
}
