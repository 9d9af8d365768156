/*
 * Shows user editor variables in a three-column table of name, value and description, with New and
 * Delete buttons below it. setVariables loads clones of the given array, and the table edits those
 * copies in place. getVariables hands back only the rows with a non-blank name, so rows added by
 * New and never named are dropped when the variables are read back.
 */
package ro.dalvetec.exml.options;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.util.editorvars.UserEditorVariablePO;

/**
 * Edits the editor variables defined by the user: a table of name, value and description, with
 * buttons adding and removing rows.
 */
public class VariablesEditor extends JPanel {

  private static final Translator messages = I18nManager.getTranslator();

  /**
   * The rows of the table.
   */
  public static class VariablesModel extends AbstractTableModel {
    /** The variables shown. */
    private final List<UserEditorVariablePO> variables = new ArrayList<UserEditorVariablePO>();

    /**
     * @param vars The variables to show, may be <code>null</code>.
     */
    public void setVariables(UserEditorVariablePO[] vars) {
      // Clearing first makes a second call replace the rows rather than append to them. A null
      // array leaves the table empty.
      variables.clear();
      if (vars != null) {
        for (UserEditorVariablePO v : Arrays.asList(vars)) {
          // Each variable is cloned, so table edits never reach the caller's array.
          variables.add((UserEditorVariablePO) v.clone());
        }
      }
      fireTableDataChanged();
    }

    /**
     * @return The variables shown, those with a name.
     */
    public List<UserEditorVariablePO> getVariables() {
      List<UserEditorVariablePO> named = new ArrayList<UserEditorVariablePO>();
      for (UserEditorVariablePO v : variables) {
        // Blank means null or only whitespace; for example, a name of three spaces is skipped. The
        // returned objects are the model's own, so later table edits show through them.
        if (v.getName() != null && !v.getName().trim().isEmpty()) {
          named.add(v);
        }
      }
      return named;
    }

    /**
     * Adds an empty row.
     */
    public void addRow() {
      // New rows start with empty strings, so they stay out of getVariables until they get a name.
      variables.add(new UserEditorVariablePO("", "", ""));
      fireTableRowsInserted(variables.size() - 1, variables.size() - 1);
    }

    /**
     * @param row The row removed.
     */
    public void removeRow(int row) {
      // JTable gives -1 when no row is selected. The range check turns that, or any out-of-range
      // index, into no action.
      if (row >= 0 && row < variables.size()) {
        variables.remove(row);
        fireTableRowsDeleted(row, row);
      }
    }

    @Override
    public int getRowCount() {
      return variables.size();
    }

    @Override
    public int getColumnCount() {
      return 3;
    }

    @Override
    public String getColumnName(int column) {
      // Any column index other than 0 or 1 is named Description.
      return messages.getString(column == 0 ? "Name" : column == 1 ? "Value" : "Description");
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return true;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      UserEditorVariablePO v = variables.get(rowIndex);
      return columnIndex == 0 ? v.getName() : columnIndex == 1 ? v.getValue() : v.getDescription();
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      UserEditorVariablePO v = variables.get(rowIndex);
      // A null value is stored as the empty string, so the fields never become null through the
      // table.
      String text = aValue != null ? aValue.toString() : "";
      if (columnIndex == 0) {
        v.setName(text);
      } else if (columnIndex == 1) {
        v.setValue(text);
      } else {
        v.setDescription(text);
      }
      fireTableCellUpdated(rowIndex, columnIndex);
    }
  }

  /**
   * The model.
   */
  private final VariablesModel model = new VariablesModel();

  /**
   * Constructor.
   */
  public VariablesEditor() {
    super(new BorderLayout());
    JTable table = new JTable(model);
    add(new JScrollPane(table), BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
    JButton add = new JButton(messages.getString("New"));
    add.addActionListener(e -> model.addRow());
    JButton remove = new JButton(messages.getString("Delete"));
    remove.addActionListener(e -> model.removeRow(table.getSelectedRow()));
    buttons.add(add);
    buttons.add(remove);
    add(buttons, BorderLayout.SOUTH);
  }

  /**
   * @return The model of the table.
   */
  public VariablesModel getModel() {
    return model;
  }
}
