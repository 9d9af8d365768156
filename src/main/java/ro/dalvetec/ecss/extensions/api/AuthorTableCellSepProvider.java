package ro.dalvetec.ecss.extensions.api;

/**
 * Tells where the separators of table cells are drawn (a framework extension handler).
 */
public interface AuthorTableCellSepProvider {
}
