package ro.dalvetec.ecss.layout.table.selection;

/**
 * The table cells a selection covers.
 */
public interface TableCellsSelectionInfo {
}
