package ro.dalvetec.ecss.extensions.api;

/**
 * Gives the row and column spans of table cells (a framework extension handler).
 */
public interface AuthorTableCellSpanProvider {
}
