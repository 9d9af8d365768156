package ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

import ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.dialogs.TemplateParameterSource;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.ui.SortColumnProvider;
import ro.dalvetec.ui.application.ApplicationTable;

/**
 * Parameter table model.
 */
public class ParameterTableModel extends AbstractTableModel implements SortColumnProvider {
  /**
   * The parameters list.
   */
  private final java.util.List<ANTParameter> parameters = new ArrayList<ANTParameter> ();
  /**
   * The parameter comparator.
   */
  private ParameterComparator comparator = new ParameterComparator();
  
  /**
   * Sets reference to template source parameters.
   * 
   * @param templateSource The reference to template parameter source.
   */
  public void setTemplateParams(TemplateParameterSource templateSource) {
    // Existing rows are not re-sorted here; callers must sort before relying on binary search.
    comparator = new ParameterComparator(templateSource);
  }
  
  /**
   * Get parameter comparator.
   * 
   * @return The parameter comparator.
   */
  ParameterComparator getComparator() {
    return comparator;
  }

  /**
   * @see javax.swing.table.AbstractTableModel#getColumnCount()
   */
  @Override
  public int getColumnCount() {
    // Three columns: name, value and description, matching the panel's column setup and renderer.
    return 3;
  }

  /**
   * @see javax.swing.table.AbstractTableModel#getColumnName(int)
   */
  @Override
  public String getColumnName(int column) {
    String toReturn = "";
    switch (column) {
      case 0:
        toReturn = I18nManager.getInstance().getString("Name");
        break;
      case 1:
        toReturn = I18nManager.getInstance().getString("Value");
        break;
      case 2:
        toReturn = I18nManager.getInstance().getString("Description");
        break;
    }
    return toReturn;
  }

  @Override
  public int getPreferredSortColumn(int column) {
    return 0;
  }  
  
  //---implementation of javax.swing.table.TableModel interface

  /**
   * Get the class for the given column index.
   *  
   * @param columnIndex the column index. 
   *
   * @see javax.swing.table.TableModel#getColumnClass(int)
   */
  @Override
  public Class getColumnClass(int columnIndex) {
    if (columnIndex == 0) {
      return String.class;
    }
    return String.class;
  }

  /**
   * @see javax.swing.table.TableModel#getRowCount()
   */
  @Override
  public int getRowCount() {
    return parameters.size();
  }

  /**
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    ANTParameter param = parameters.get(rowIndex);
    String value = null;
    switch (columnIndex) {
      case 0:
        value = param.getName();
        break;
      case 1:
        value = param.getValue();
        // Falls back to the parameter's own default; template values are applied only by the
        // panel's renderer.
        if(value == null){
          value = param.getDefaultValue();
        }
        break;
      case 2:
        value = param.getDescription();
        break;
    }
    return value;
  }

  /**
   * Add the parameter in the list. <br>
   * Set the parameter in the sorted position and return its index.
   * 
   * @param parameter The parameter
   * @return The index of the added parameter, <code>-1</code> if fails to add the parameter.
   */
  public int addParameter(ANTParameter parameter) {
    // binarySearch needs the list sorted by the same comparator. A miss returns -(insertion point)
    // - 1, so -3 gives index 2; a hit returns -1 and fires no event.
    int index = Collections.binarySearch(parameters, parameter, comparator);
    if (index < 0) {
      index = -index - 1;
      parameters.add(index, parameter);
      fireTableRowsInserted(index, index);
    } else {
      index = -1;
    }
    return index;
  }

  /**
   * Replace a parameter with a new one.
   *    
   * @param index The index of the old parameter.
   * @param newParam The new parameter.
   * 
   * @return The index where the parameter is set.
   */
  public int replaceParameter(int index, ANTParameter newParam) {
    // If the new parameter compares equal to a remaining row, -1 is returned and the old row is
    // already gone.
    removeParameter(index);
    return addParameter(newParam); 
  }

  /**
   * Remove parameter at index.
   * 
   * @param index  The index of the parameter to remove.
   */
  void removeParameter(int index) {
    parameters.remove(index);
    fireTableRowsDeleted(index, index);
  }

  /**
   * Reset the parameter at index.
   * 
   * @param table the parent table.
   * @param index the index of the parameter to reset.
   */
  void resetParameter(ApplicationTable table, int index) {
    ANTParameter parameter = parameters.get(index);
    if (parameter != null) {
      parameter.setValue(null);
      // Clearing the value can move the parameter in the order, so the list is re-sorted and its
      // new row found with indexOf.
      Collections.sort(parameters, comparator);
      fireTableDataChanged();
      int parameterRow = table.convertRowIndexToView(parameters.indexOf(parameter));
      // Select the row
      table.getSelectionModel().setSelectionInterval(parameterRow, parameterRow);
      table.scrollRectToVisible(table.getCellRect(parameterRow, 0, true));
    }
  }
  
  /**
   * Finds a parameter by name.
   * 
   * @param paramName The name to search for.
   * 
   * @return The found parameter or <code>null</code>.
   */
  public ANTParameter findParameterByName(String paramName) {
    ANTParameter result = null;
    int size = parameters.size();
    for (int i = 0; i < size; i++) {
      ANTParameter parameter = parameters.get(i);
      // Returns the first match in the current sorted order.
      if (parameter.getName().equals(paramName)) {
        result = parameter;
        break;
      }
    }
    return result;
  }
  
  /**
   * Clear the parameters list.
   */
  public void clearParameters() {
    parameters.clear();
    fireTableDataChanged();
  }
  
  /**
   * Getter for parameters.
   * 
   * @return The parameters.
   */
  public java.util.List getParameters() {
    // Returns the live list; callers that sort or change it must fire the table events themselves.
    return parameters;
  }
}
