package ro.dalvetec.ui.table;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.ApplicationTable;
import ro.dalvetec.ui.application.IconAwareButton;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.application.ToolbarButtonFactory;

/**
 * A table with the buttons that edit its rows: New, Edit and Delete, and optionally Move Up and
 * Move Down. Subclasses make the table and do the row work; the panel keeps the buttons enabled
 * for the selection and maps view rows to model rows.
 */
public abstract class EditableTablePanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * The messages of the application.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * The table.
   */
  protected ApplicationTable applicationTable;
  /**
   * The button adding a row.
   */
  protected JButton addButton;
  /**
   * The button editing the selected row, <code>null</code> when the panel has none.
   */
  protected JButton editButton;
  /**
   * The button removing the selected rows.
   */
  protected JButton removeButton;
  /**
   * The button moving the selected row up, <code>null</code> when rows cannot be moved.
   */
  protected JButton moveUpButton;
  /**
   * The button moving the selected row down, <code>null</code> when rows cannot be moved.
   */
  protected JButton moveDownButton;

  /**
   * @param textInButtons <code>true</code> for buttons with text, <code>false</code> for icons.
   * @param canMoveRows <code>true</code> to add the Move Up and Move Down buttons.
   * @param canEditRows <code>true</code> to add the Edit button (and edit on double-click).
   */
  public EditableTablePanel(boolean textInButtons, boolean canMoveRows, boolean canEditRows) {
    super(new BorderLayout());
    applicationTable = createTable();
    if (isSortable()) {
      applicationTable.setRowSorter(createRowSorter(applicationTable.getModel()));
    }
    add(new ScrollPanel(applicationTable), BorderLayout.CENTER);

    List<JComponent> buttons = new ArrayList<>();
    addButton = createButton(textInButtons, "New", "/images/New16.png");
    addButton.addActionListener(e -> {
      int index = addParameter();
      if (index != -1) {
        selectRow(toViewRow(index));
      }
    });
    buttons.add(addButton);
    if (canEditRows) {
      editButton = createButton(textInButtons, "Edit", "/images/EditProperties16.png");
      editButton.addActionListener(e -> editSelectedRow());
      buttons.add(editButton);
      applicationTable.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          if (e.getClickCount() == 2 && applicationTable.rowAtPoint(e.getPoint()) != -1) {
            editSelectedRow();
          }
        }
      });
    }
    removeButton = createButton(textInButtons, "Delete", "/images/Remove16.png");
    removeButton.addActionListener(e -> removeSelectedRows());
    buttons.add(removeButton);
    if (canMoveRows) {
      moveUpButton = createButton(textInButtons, "Move_up", "/images/Up16.png");
      moveUpButton.addActionListener(e -> moveSelectedRow(-1));
      buttons.add(moveUpButton);
      moveDownButton = createButton(textInButtons, "Move_down", "/images/Down16.png");
      moveDownButton.addActionListener(e -> moveSelectedRow(1));
      buttons.add(moveDownButton);
    }
    addToolbarButtons(buttons, textInButtons);
    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
    for (JComponent button : buttons) {
      buttonsPanel.add(button);
    }
    add(buttonsPanel, textInButtons ? BorderLayout.SOUTH : BorderLayout.NORTH);

    applicationTable.getSelectionModel().addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting()) {
        updateButtons();
      }
    });
    updateButtons();
  }

  private static JButton createButton(boolean textInButtons, String textKey, String icon) {
    JButton button;
    if (textInButtons) {
      button = new IconAwareButton(messages.getString(textKey));
    } else {
      button = ToolbarButtonFactory.createToolbarButton();
      button.setIcon(Icons.getIcon(icon));
    }
    button.setToolTipText(messages.getString(textKey));
    return button;
  }

  /**
   * @return The table, with its model.
   */
  protected abstract ApplicationTable createTable();

  /**
   * Adds a row (usually after asking for its values).
   *
   * @return The model index of the added row, -1 if none was added.
   */
  protected abstract int addParameter();

  /**
   * @param index The model index of the row to remove.
   * @return <code>true</code> if it was removed.
   */
  protected abstract boolean removeRow(int index);

  /**
   * @param index The model index of the row to edit.
   */
  protected abstract void editRow(int index);

  /**
   * @return <code>true</code> if rows can be added by typing in the table itself.
   */
  protected boolean canAddRows() {
    return true;
  }

  /**
   * Moves a row in the model; the panel then selects it at its new place.
   *
   * @param fromIndex The model index it has.
   * @param toIndex The model index it is to have.
   */
  protected abstract void onRowMoved(int fromIndex, int toIndex);

  /**
   * Adds the buttons of a subclass to the buttons of the panel.
   *
   * @param allButtons The buttons, in the order shown: New, Edit (if any), Delete, then the move
   *        buttons.
   * @param textInButtons <code>true</code> for buttons with text.
   */
  protected void addToolbarButtons(List<JComponent> allButtons, boolean textInButtons) {
    // No more buttons.
  }

  /**
   * @return <code>true</code> if the table has a row sorter.
   */
  protected boolean isSortable() {
    return false;
  }

  /**
   * @param tableModel The model of the table.
   * @return The row sorter of the table.
   */
  protected TableRowSorter<TableModel> createRowSorter(TableModel tableModel) {
    return new TableRowSorter<TableModel>(tableModel);
  }

  /**
   * @param viewRow A row of the view.
   * @return <code>true</code> if the row may be removed.
   */
  protected boolean canRemoveRow(int viewRow) {
    return true;
  }

  /**
   * Enables the buttons for the selection.
   */
  protected void updateButtons() {
    int[] rows = applicationTable.getSelectedRows();
    boolean removable = rows.length > 0;
    for (int row : rows) {
      removable &= canRemoveRow(row);
    }
    removeButton.setEnabled(removable);
    if (editButton != null) {
      editButton.setEnabled(rows.length == 1);
    }
    if (moveUpButton != null) {
      moveUpButton.setEnabled(rows.length == 1 && rows[0] > 0);
      moveDownButton.setEnabled(rows.length == 1 && rows[0] < applicationTable.getRowCount() - 1);
    }
  }

  /**
   * @return The selection model of the table.
   */
  public ListSelectionModel getSelectionModel() {
    return applicationTable.getSelectionModel();
  }

  /**
   * Removes the selected rows that may be removed, from the last one up.
   */
  protected void removeSelectedRows() {
    int[] viewRows = applicationTable.getSelectedRows();
    int[] modelRows = new int[viewRows.length];
    int count = 0;
    for (int viewRow : viewRows) {
      if (canRemoveRow(viewRow)) {
        modelRows[count++] = applicationTable.convertRowIndexToModel(viewRow);
      }
    }
    modelRows = Arrays.copyOf(modelRows, count);
    Arrays.sort(modelRows);
    for (int i = modelRows.length - 1; i >= 0; i--) {
      removeRow(modelRows[i]);
    }
    if (applicationTable.getRowCount() > 0 && viewRows.length > 0) {
      selectRow(Math.min(viewRows[0], applicationTable.getRowCount() - 1));
    }
    updateButtons();
  }

  /**
   * Edits the selected row.
   */
  private void editSelectedRow() {
    int viewRow = applicationTable.getSelectedRow();
    if (viewRow != -1) {
      editRow(applicationTable.convertRowIndexToModel(viewRow));
    }
  }

  /**
   * Moves the selected row by one.
   *
   * @param delta -1 for up, 1 for down.
   */
  private void moveSelectedRow(int delta) {
    int viewRow = applicationTable.getSelectedRow();
    if (viewRow != -1) {
      int from = applicationTable.convertRowIndexToModel(viewRow);
      int to = from + delta;
      if (to >= 0 && to < applicationTable.getModel().getRowCount()) {
        onRowMoved(from, to);
        selectRow(toViewRow(to));
      }
    }
  }

  /**
   * @param modelIndex A model row.
   * @return The view row showing it, -1 if hidden.
   */
  protected int toViewRow(int modelIndex) {
    return applicationTable.convertRowIndexToView(modelIndex);
  }

  /**
   * Selects a view row and scrolls to it.
   *
   * @param viewRow The view row, ignored when -1.
   */
  protected void selectRow(int viewRow) {
    if (viewRow >= 0 && viewRow < applicationTable.getRowCount()) {
      applicationTable.getSelectionModel().setSelectionInterval(viewRow, viewRow);
      applicationTable.scrollRectToVisible(applicationTable.getCellRect(viewRow, 0, true));
    }
  }
}
