package ro.dalvetec.exml.validate.scanners.json;

/**
 * The kind of schema a structured document declares.
 */
public enum SchemaType {
  /** No schema declared. */
  NO_SCHEMA,
  /** A JSON schema. */
  SCHEMA_JSON
}
