/*
 * Wraps Author clipboard content as a Swing/AWT Transferable with two flavors. AUTHOR_FLAVOR hands
 * over the AuthorClipboardObject itself, for pastes inside the same JVM. stringFlavor gives a text
 * form for other targets.
 */
package ro.dalvetec.ecss;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import ro.dalvetec.ecss.component.AuthorClipboardObject;

/**
 * Author content on the clipboard: the fragment for pasting in Author, its XML and its text.
 */
public class AuthorTransferable implements Transferable {
  /**
   * The flavor of the Author clipboard object, for pasting inside the application.
   */
  public static final DataFlavor AUTHOR_FLAVOR = new DataFlavor(
      DataFlavor.javaJVMLocalObjectMimeType + ";class=" + AuthorClipboardObject.class.getName(), "Author content");

  /**
   * The content.
   */
  private final AuthorClipboardObject content;

  /**
   * @param content The content.
   */
  public AuthorTransferable(AuthorClipboardObject content) {
    this.content = content;
  }

  /**
   * @return The content.
   */
  public AuthorClipboardObject getContent() {
    return content;
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    // The Author flavor is listed first, so a receiver that tries flavors in order prefers the
    // full content over plain text.
    return new DataFlavor[] {AUTHOR_FLAVOR, DataFlavor.stringFlavor};
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return AUTHOR_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (AUTHOR_FLAVOR.equals(flavor)) {
      return content;
    }
    if (DataFlavor.stringFlavor.equals(flavor)) {
      // The text of the content, its XML when it has no text.
      String text = content != null ? content.getText() : null;
      // The text is used first, then the XML, then an empty string, so the string flavor never
      // yields null.
      return text != null ? text : (content != null && content.getXML() != null ? content.getXML() : "");
    }
    throw new UnsupportedFlavorException(flavor);
  }
}
