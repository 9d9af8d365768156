/*
 * Backs the document types table with an ordered list of DocumentTypePO objects, matched by
 * identity. Each change to the list fires the matching table event, so the view stays in step.
 * Only the Enabled cell can be written; its change goes straight into the document type and then
 * to the onChange hook. isAvailable checks a type's store folder against the installed add-ons.
 */
package ro.dalvetec.exml.options.frameworks2;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.addons.AddonsRegistry;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * The rows of the document types table: one document type a row, with the columns Enabled,
 * Name, Priority, Description and Storage. Only the Enabled column can be edited in place.
 */
public class DocumentTypeModel extends AbstractTableModel {

  /** Message translator. */
  private static final Translator messages = I18nManager.getTranslator();

  /**
   * The column keys, in order.
   */
  private static final String[] COLUMNS = {"Enabled", "Name", "Priority", "Description", "Storage"};

  /**
   * The priority names, by priority (1 to 5).
   */
  private static final String[] PRIORITIES = {"Lowest", "Low", "Normal", "High", "Highest"};

  /**
   * The document types, in table order.
   */
  private final List<DocumentTypePO> documentTypes = new ArrayList<DocumentTypePO>();

  /**
   * Called after a cell value is changed in the table.
   *
   * @param oldObject The former value.
   * @param newObject The new value.
   * @param index The column of the cell.
   */
  public void onChange(Object oldObject, Object newObject, int index) {
    // The enabled state is stored in the document type itself; nothing else to keep.
  }

  /**
   * @return All the document types, in table order.
   */
  public DocumentTypePO[] getAllDocumentTypes() {
    // Returns a new array, so changing the array does not change the model.
    return documentTypes.toArray(new DocumentTypePO[0]);
  }

  /**
   * Adds a document type at the end.
   *
   * @param documentType The document type.
   */
  public void addDocumentType(DocumentTypePO documentType) {
    documentTypes.add(documentType);
    // The new row is the last one, at size - 1, so only that row is announced.
    fireTableRowsInserted(documentTypes.size() - 1, documentTypes.size() - 1);
  }

  /**
   * Removes a document type.
   *
   * @param documentType The document type.
   * @return The row it was in, -1 if it was not in the model.
   */
  public int removeDocumentType(DocumentTypePO documentType) {
    // Matched by identity, so an equal but different instance is not removed.
    int index = indexOf(documentType);
    if (index >= 0) {
      documentTypes.remove(index);
      fireTableRowsDeleted(index, index);
    }
    return index;
  }

  /**
   * Replaces all the document types.
   *
   * @param newDocumentTypes The new document types, <code>null</code> for none.
   */
  public void replaceAll(DocumentTypePO[] newDocumentTypes) {
    documentTypes.clear();
    // A null array empties the table. The elements are copied into the list, so later changes to
    // the array do not reach the model.
    if (newDocumentTypes != null) {
      for (DocumentTypePO dt : newDocumentTypes) {
        documentTypes.add(dt);
      }
    }
    // A single data-changed event is fired because every row may differ.
    fireTableDataChanged();
  }

  /**
   * A document type is not available when it lies in the folder of an add-on that is not
   * installed any more.
   *
   * @param documentType The document type.
   * @return <code>true</code> if it can be used.
   */
  public boolean isAvailable(DocumentTypePO documentType) {
    java.io.File location = DescriptorUrls.getCanonicalFile(documentType.getStoreLocation());
    // A type with no resolvable store location, or whose location has no parent folder, counts as
    // available.
    if (location == null || location.getParentFile() == null) {
      return true;
    }
    java.io.File dir = location.getParentFile();
    // A type is unavailable only when its folder is an add-on folder that has no extension info;
    // folders outside add-ons always pass.
    return !AddonsRegistry.isAddonDir(dir) || AddonsRegistry.getExtensionInfo(dir) != null;
  }

  /**
   * @param row A row.
   * @return The document type of the row.
   */
  public DocumentTypePO getDocumentType(int row) {
    return documentTypes.get(row);
  }

  /**
   * @param documentType A document type.
   * @return Its row (the same instance), -1 if it is not in the model.
   */
  public int indexOf(DocumentTypePO documentType) {
    for (int i = 0; i < documentTypes.size(); i++) {
      if (documentTypes.get(i) == documentType) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int getRowCount() {
    return documentTypes.size();
  }

  @Override
  public int getColumnCount() {
    return COLUMNS.length;
  }

  @Override
  public String getColumnName(int column) {
    // The Enabled column has an empty header; the other columns show their translated column key.
    return column == 0 ? "" : messages.getString(COLUMNS[column]);
  }

  @Override
  public Class<?> getColumnClass(int column) {
    // Returning Boolean for column 0 makes JTable's default renderer and editor show a check box.
    return column == 0 ? Boolean.class : String.class;
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return column == 0;
  }

  @Override
  public Object getValueAt(int row, int column) {
    DocumentTypePO dt = documentTypes.get(row);
    switch (column) {
      case 0:
        return dt.isEnabled();
      case 1:
        return dt.getName();
      case 2:
        int priority = dt.getPriority();
        // Priorities 1 to 5 show their translated name, so 5 gives Highest; any other value, such
        // as 0 or 7, shows as the number.
        return priority >= 1 && priority <= PRIORITIES.length
            ? messages.getString(PRIORITIES[priority - 1]) : String.valueOf(priority);
      case 3:
        return dt.getDescription();
      default:
        // A type with no store location is shown as Internal.
        return dt.getStoreLocation() != null ? URLUtil.getDescription(dt.getStoreLocation())
            : messages.getString("Internal");
    }
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    // Values for other columns, and values that are not Boolean, are ignored and fire no event.
    if (column == 0 && value instanceof Boolean) {
      DocumentTypePO dt = documentTypes.get(row);
      Boolean old = dt.isEnabled();
      dt.setEnabled((Boolean) value);
      fireTableCellUpdated(row, column);
      // The hook runs after the view was notified and gets the previous value; for example old
      // false, new true, column 0.
      onChange(old, value, column);
    }
  }
}
