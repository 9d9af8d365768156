/*
 * Builds the drag data for a JTable that shows a tree table. createTransferable collects the
 * existing files named by the column-0 values of the selected rows. It wraps them in a
 * Transferable that offers only the Java file list flavor. When no file qualifies it returns no
 * transferable, so no drag starts.
 */
package ro.dalvetec.ui.treetable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Lets the files of the selected rows of a tree table be dragged out as a file list. A row value
 * in column 0 that is a {@link FileProvider} gives the files.
 */
public class TreeTableTransferHandler extends TransferHandler {

  /**
   * A row value that stands for files.
   */
  public interface FileProvider {
    /**
     * @return The files of the row (may hold <code>null</code> for a missing side).
     */
    File[] getFiles();
  }

  @Override
  public int getSourceActions(JComponent c) {
    // Only copy is offered, so a drop target cannot ask for a move.
    return COPY;
  }

  @Override
  protected Transferable createTransferable(JComponent c) {
    if (!(c instanceof JTable)) {
      return null;
    }
    JTable table = (JTable) c;
    final List<File> files = new ArrayList<>();
    // Model column 0 is mapped to its view index because getValueAt takes view coordinates;
    // without this, a user who reorders the columns would make the handler read the wrong cell.
    int column = table.convertColumnIndexToView(0);
    // getSelectedRows gives view rows, which match the coordinates getValueAt expects.
    for (int row : table.getSelectedRows()) {
      Object value = table.getValueAt(row, column);
      if (value instanceof FileProvider) {
        for (File f : ((FileProvider) value).getFiles()) {
          // Null entries (a missing side) and files no longer on disk are skipped.
          if (f != null && f.exists()) {
            files.add(f);
          }
        }
      }
    }
    if (files.isEmpty()) {
      // Returning null tells Swing there is nothing to export.
      return null;
    }
    return new Transferable() {
      @Override
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavor.javaFileListFlavor};
      }

      @Override
      public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.javaFileListFlavor.equals(flavor);
      }

      @Override
      public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
          throw new UnsupportedFlavorException(flavor);
        }
        // The list built when the drag starts is returned as is, the same instance on every call.
        return files;
      }
    };
  }
}
