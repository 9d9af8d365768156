/*
 * Offers one URL for drag and drop. Every flavor gives the URL's external form as a string, except
 * the file list flavor, which is offered only when the URL maps to a local file.
 * isDataFlavorSupported and getTransferData both go through getTransferDataFlavors, so a null URL
 * supports no flavor and getTransferData throws before the URL is used.
 */
package ro.dalvetec.exml.editor.imagepreview;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;

/**
 * The content dragged out of the image preview: the URL of the image, as text, as a URI list
 * and, for a local file, as a file list.
 */
public class UrlTransferable implements Transferable {

  /**
   * The URI list flavor.
   */
  private static final DataFlavor URI_LIST;
  static {
    DataFlavor flavor = null;
    try {
      flavor = new DataFlavor("text/uri-list;class=java.lang.String");
    } catch (ClassNotFoundException e) {
      // String is always there.
    }
    URI_LIST = flavor;
  }

  /**
   * The URL, may be <code>null</code>.
   */
  private final URL url;

  /**
   * @param url The URL, may be <code>null</code>.
   */
  public UrlTransferable(URL url) {
    this.url = url;
  }

  /**
   * @return The local file of the URL, <code>null</code> if it is not a local file.
   */
  private File getFile() {
    if (url != null && "file".equals(url.getProtocol())) {
      try {
        // toURI fails on a URL that is not a valid URI, and the File constructor refuses a URI
        // with parts a path cannot hold, such as a query or authority; both cases give null.
        return new File(url.toURI());
      } catch (URISyntaxException | IllegalArgumentException e) {
        // Not a plain file URL.
      }
    }
    return null;
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    if (url == null) {
      return new DataFlavor[0];
    }
    // The file list flavor is listed first when present.
    return getFile() != null
        ? new DataFlavor[] {DataFlavor.javaFileListFlavor, URI_LIST, DataFlavor.stringFlavor}
        : new DataFlavor[] {URI_LIST, DataFlavor.stringFlavor};
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    for (DataFlavor f : getTransferDataFlavors()) {
      if (f.equals(flavor)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (!isDataFlavorSupported(flavor)) {
      throw new UnsupportedFlavorException(flavor);
    }
    // The file is looked up again here; the URI list and string flavors both fall through to the
    // URL's text.
    if (DataFlavor.javaFileListFlavor.equals(flavor)) {
      return Collections.singletonList(getFile());
    }
    return url.toExternalForm();
  }
}
