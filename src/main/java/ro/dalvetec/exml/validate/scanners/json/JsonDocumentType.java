package ro.dalvetec.exml.validate.scanners.json;

/**
 * What a JSON (or YAML) document is, as far as schemas go.
 */
public enum JsonDocumentType {
  /** A plain document. */
  JSON,
  /** A document that is itself a JSON Schema. */
  SCHEMA_JSON
}
