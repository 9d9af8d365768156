package ro.dalvetec.annotations.api;

/**
 * Whether the source of an API type is published.
 */
public enum SourceType {
  /** The source is published. */
  PUBLIC,
  /** The source is not published. */
  PRIVATE
}
