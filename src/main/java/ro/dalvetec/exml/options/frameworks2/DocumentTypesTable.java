/*
 * Shows a DocumentTypeModel with single selection and converts between view rows and model rows,
 * so the selection survives sorting and refreshes. refresh and selectRow find a type through the
 * model by identity.
 */
package ro.dalvetec.exml.options.frameworks2;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.ui.application.ApplicationTable;

/**
 * The table of the document types pane: one document type a row, one row selected at a time.
 */
public class DocumentTypesTable extends ApplicationTable {

  /**
   * Constructor.
   */
  public DocumentTypesTable() {
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  @Override
  public void setModel(TableModel dataModel) {
    super.setModel(dataModel);
    if (dataModel instanceof DocumentTypeModel && getColumnModel().getColumnCount() > 0) {
      // Narrows the Enabled check box column; this is skipped when the model has no columns yet.
      getColumnModel().getColumn(0).setMaxWidth(30);
    }
  }

  /**
   * Shows the model again, keeping the selected document type selected.
   */
  public void refresh() {
    DocumentTypePO selected = null;
    int row = getSelectedRow();
    if (row >= 0) {
      selected = getRowObject(row);
    }
    ((DocumentTypeModel) getModel()).fireTableDataChanged();
    if (selected != null) {
      selectRow(selected);
    }
  }

  /**
   * Selects the row of a document type and scrolls to it.
   *
   * @param documentType The document type.
   */
  public void selectRow(DocumentTypePO documentType) {
    int index = ((DocumentTypeModel) getModel()).indexOf(documentType);
    if (index >= 0) {
      // The model index is converted because a sorted view may order the rows differently.
      int viewRow = convertRowIndexToView(index);
      getSelectionModel().setSelectionInterval(viewRow, viewRow);
      scrollRectToVisible(getCellRect(viewRow, 0, true));
    }
  }

  /**
   * @param row A row of the view.
   * @return The document type shown in the row.
   */
  public DocumentTypePO getRowObject(int row) {
    return ((DocumentTypeModel) getModel()).getDocumentType(convertRowIndexToModel(row));
  }
}
