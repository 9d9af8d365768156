package ro.dalvetec.exml.editor;

/**
 * The kinds of catalog lookups.
 */
public enum CatalogEntryType {
  /** A public identifier. */
  PUBLIC,
  /** A system identifier. */
  SYSTEM,
  /** A URI. */
  URI
}
