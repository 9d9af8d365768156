/*
 * Lazily created singleton Swing panel showing a read-only, two-column table of property names and
 * values. setProperties hands the row update to UiUtil.invokeOnEdt, while the getters read the
 * table model directly, so what they return depends on whether that update has run yet.
 */
package ro.dalvetec.exml.editor.properties;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.UiUtil;

/**
 * The Properties view: a table of the name and value pairs of the object last shown in it.
 */
public class EditorProperties extends JPanel {
  private static final long serialVersionUID = 1L;

  /**
   * Translator for the messages.
   */
  private static final Translator messages = I18nManager.getTranslator();

  /**
   * The view.
   */
  private static EditorProperties instance;

  /**
   * The properties, one row each.
   */
  private final DefaultTableModel model;

  /**
   * Constructor.
   */
  private EditorProperties() {
    super(new BorderLayout());
    // The column titles are translated once, when the view is built. isCellEditable returns false
    // for every cell, which keeps the whole table read-only.
    model = new DefaultTableModel(new Object[] {messages.getString("Property"), messages.getString("Value")}, 0) {
      @Override
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };
    add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
  }

  /**
   * @return The view.
   */
  public static synchronized EditorProperties getInstance() {
    // The method is synchronized so that concurrent first calls cannot build two views.
    if (instance == null) {
      instance = new EditorProperties();
    }
    return instance;
  }

  /**
   * Shows the properties, in the order of the map.
   *
   * @param properties Name to value.
   */
  public void setProperties(Map<String, String> properties) {
    UiUtil.invokeOnEdt(() -> {
      // Clearing all rows first makes each call a full replacement; an empty map leaves an empty
      // table. The map is read inside the task, so a null map fails there, not in the caller.
      model.setRowCount(0);
      // Rows follow the map's iteration order, so a LinkedHashMap keeps insertion order, while a
      // HashMap gives no defined order.
      for (Map.Entry<String, String> e : properties.entrySet()) {
        model.addRow(new Object[] {e.getKey(), e.getValue()});
      }
    });
  }

  /**
   * @return The number of properties shown.
   */
  public int getPropertyCount() {
    return model.getRowCount();
  }

  /**
   * @param row A row.
   * @return The name in the row.
   */
  public String getPropertyName(int row) {
    // Column 0 holds the name and column 1 the value, matching the order addRow uses. A row out of
    // range makes DefaultTableModel throw ArrayIndexOutOfBoundsException.
    return (String) model.getValueAt(row, 0);
  }

  /**
   * @param row A row.
   * @return The value in the row.
   */
  public String getPropertyValue(int row) {
    return (String) model.getValueAt(row, 1);
  }
}
