package ro.dalvetec.ui;

/**
 * A table model that tells by which column a table is sorted when a column header is chosen.
 */
public interface SortColumnProvider {

  /**
   * @param column The model index of the chosen column.
   * @return The model index of the column to sort by.
   */
  int getPreferredSortColumn(int column);
}
