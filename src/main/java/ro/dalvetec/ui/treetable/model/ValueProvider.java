package ro.dalvetec.ui.treetable.model;

/**
 * Gives the values shown in the cells of a tree table.
 */
public interface ValueProvider {

  /**
   * @param element The node of the row.
   * @param column The column.
   * @param preferDescription <code>true</code> when the longer description is wanted.
   * @return The values of the cell, at least one.
   */
  CellValues.CellValue[] getValues(Object element, int column, boolean preferDescription);
}
