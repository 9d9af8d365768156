/*
 * Turns clipboard or drag-and-drop content into a list of URLs and, for drops, passes them to a
 * registered listener. extractUrls prefers a Java file list, then a URI list, then plain text.
 * urlsDropped calls it and forwards the result only when there are URLs and a listener.
 */
package ro.dalvetec.exml.editor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the resources held by clipboard (or drag and drop) content as URLs, and hands the URLs
 * of drops to a listener.
 */
public final class ClipboardUrls {

  /**
   * The flavor of a list of URIs, one per line (RFC 2483).
   */
  private static final String URI_LIST_MIME = "text/uri-list;class=java.lang.String";

  /**
   * Receives the URLs of the drops handled, <code>null</code> if none.
   */
  private UrlDropListener urlDropListener;

  /**
   * Creates a handler of the drops of URLs.
   */
  public ClipboardUrls() {
  }

  /**
   * @param urlDropListener Receives the URLs of the drops handled.
   */
  public void setUrlDropListener(UrlDropListener urlDropListener) {
    // Replaces any earlier listener; with null, every drop reports false.
    this.urlDropListener = urlDropListener;
  }

  /**
   * Handles a drop: its URLs go to the listener.
   *
   * @param contents The dropped content.
   * @param dropTargetInfo Where it was dropped.
   * @param dropPosIndex The index of the drop position in the target, -1 if none.
   *
   * @return <code>true</code> if the listener accepted the URLs.
   */
  public boolean urlsDropped(Transferable contents, DropTargetInfo dropTargetInfo, int dropPosIndex) {
    List<URL> urls = null;
    try {
      // A read failure leaves urls null, so the drop is refused instead of failing;
      // MalformedURLException is an IOException and is caught here too.
      urls = extractUrls(contents);
    } catch (IOException | UnsupportedFlavorException e) {
      // Nothing usable was dropped.
    }
    // False when nothing usable was dropped or no listener is set; otherwise the answer is the
    // listener's.
    return urls != null && urlDropListener != null && urlDropListener.urlsDropped(urls, dropTargetInfo, dropPosIndex);
  }

  /**
   * @param contents Clipboard content.
   *
   * @return The URLs it holds: the files of a file list, the URIs of a URI list or the lines of
   * a text that are URLs; <code>null</code> if it holds none.
   *
   * @throws MalformedURLException When a file cannot be given as a URL.
   * @throws IOException When the content cannot be read.
   * @throws UnsupportedFlavorException When the content changed while read.
   */
  public static List<URL> extractUrls(Transferable contents)
      throws MalformedURLException, IOException, UnsupportedFlavorException {
    List<URL> urls = new ArrayList<URL>();
    // A file list wins over any text flavor the same content also offers.
    if (contents.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
      List<?> files = (List<?>) contents.getTransferData(DataFlavor.javaFileListFlavor);
      for (Object file : files) {
        // Each file becomes a file: URL through its URI, which escapes characters such as spaces.
        urls.add(((File) file).toURI().toURL());
      }
    } else {
      String text = null;
      DataFlavor uriList = null;
      try {
        uriList = new DataFlavor(URI_LIST_MIME);
      } catch (ClassNotFoundException e) {
        // String is always there.
      }
      // A URI list is read before plain text; when neither flavor is offered, text stays null and
      // no URL is found.
      if (uriList != null && contents.isDataFlavorSupported(uriList)) {
        text = (String) contents.getTransferData(uriList);
      } else if (contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        text = (String) contents.getTransferData(DataFlavor.stringFlavor);
      }
      if (text != null) {
        // Splits on both LF and CRLF line endings.
        for (String line : text.split("\\r?\\n")) {
          String candidate = line.trim();
          // Comment lines of a URI list are skipped.
          if (!candidate.isEmpty() && !candidate.startsWith("#")) {
            try {
              urls.add(new URL(candidate));
            } catch (MalformedURLException e) {
              // Not a URL: plain text.
            }
          }
        }
      }
    }
    // Returns null rather than an empty list when nothing was found, so callers must test for
    // null.
    return urls.isEmpty() ? null : urls;
  }
}
