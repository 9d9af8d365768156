package ro.dalvetec.exml.editor.xmleditor;

/**
 * Creates the scanners for schemas when many files are validated (the same as
 * {@link SchemaScannerResolver}, under the name the validation units use).
 */
public interface SchemaScannerFactory extends SchemaScannerResolver {
}
