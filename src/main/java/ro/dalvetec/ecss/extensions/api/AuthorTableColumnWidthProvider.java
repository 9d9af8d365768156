package ro.dalvetec.ecss.extensions.api;

/**
 * Gives and changes the widths of table columns (a framework extension handler).
 */
public interface AuthorTableColumnWidthProvider {
}
