package com.valtevik.editor.swtutil;

/**
 * Gives the full text of a table or tree cell, shown as a tooltip when the cell is hovered.
 */
public interface CellTextProvider {

  /**
   * @param element The element of the row.
   * @param columnIndex The column.
   * @return The text of the cell.
   */
  String getCellText(Object element, int columnIndex);

  /**
   * @param columnIndex The column.
   * @return The most characters shown.
   */
  int getMaxLength(int columnIndex);

  /**
   * @param columnIndex The column.
   * @return The characters after which a long text may be cut, <code>null</code> to cut anywhere.
   */
  char[] getSeparators(int columnIndex);
}
