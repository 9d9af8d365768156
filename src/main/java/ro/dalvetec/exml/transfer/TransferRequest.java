/*
 * Clipboard content that offers one object under a flavor the caller chooses and, optionally, a
 * file list and plain text for other applications. getTransferDataFlavors builds the offered list
 * fresh on each call from the parts that are present. isDataFlavorSupported and getTransferData
 * both go through that list, so a part left null or empty is never offered.
 */
package ro.dalvetec.exml.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What is put on the clipboard: an object under its own flavor, plus the files and the text that
 * other applications can take.
 */
public class TransferRequest implements Transferable {

  /**
   * The object.
   */
  private final Object data;

  /**
   * The files, offered as a file list when not empty.
   */
  private final List<File> files;

  /**
   * The text, offered as a string when not <code>null</code>.
   */
  private final String text;

  /**
   * The flavor of the object.
   */
  private final DataFlavor flavor;

  /**
   * @param data The object.
   * @param files The files, may be empty.
   * @param text The text, may be <code>null</code>.
   * @param flavor The flavor of the object.
   */
  public TransferRequest(Object data, List<File> files, String text, DataFlavor flavor) {
    this.data = data;
    this.files = files;
    this.text = text;
    this.flavor = flavor;
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    List<DataFlavor> flavors = new ArrayList<DataFlavor>();
    // The object's own flavor always comes first, so a receiver that picks the first flavor gets
    // the object.
    flavors.add(flavor);
    if (files != null && !files.isEmpty()) {
      flavors.add(DataFlavor.javaFileListFlavor);
    }
    if (text != null) {
      flavors.add(DataFlavor.stringFlavor);
    }
    return flavors.toArray(new DataFlavor[0]);
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor f) {
    for (DataFlavor supported : getTransferDataFlavors()) {
      if (supported.equals(f)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
    if (!isDataFlavorSupported(f)) {
      throw new UnsupportedFlavorException(f);
    }
    // This check comes before the file-list check, so if the object's flavor equals the file-list
    // flavor, the object is returned.
    if (flavor.equals(f)) {
      return data;
    }
    if (DataFlavor.javaFileListFlavor.equals(f)) {
      return files;
    }
    // Only the string flavor can remain at this point.
    return text;
  }
}
