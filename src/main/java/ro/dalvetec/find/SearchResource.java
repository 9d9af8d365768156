/*
 * Reads and writes resources reached through a URL that subclasses supply through toURL. getReader
 * detects the encoding on every read, stores it in the encoding field and appends it to the
 * caller's operations list. SearchUtil.writeContent later takes that list's first entry to encode
 * the new text, and setContent writes the resulting bytes back to the same URL. getEncoding runs a
 * throwaway read when no read has happened yet, so the field is filled lazily.
 */
package ro.dalvetec.find;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.xml.encoding.EncodingDetector;

/**
 * The base of the resources searched by URL (files, archive entries): the content is read in its
 * detected encoding and written back to the URL.
 */
public abstract class SearchResource implements SearchSource {

  /**
   * The encoding detected when the content was read, <code>null</code> before.
   */
  private String encoding;

  /**
   * @param url A URL.
   *
   * @return The resource of the URL, of the same kind as this one.
   */
  protected abstract SearchSource fromURL(URL url);

  @Override
  public URL getDocumentLocation() {
    return toURL();
  }

  @Override
  public String getEncoding() throws IOException {
    // When no read has happened yet, opening and closing a reader runs the encoding detection just
    // to fill the field; the list passed in is discarded.
    if (encoding == null) {
      getReader(new ArrayList<Object>()).close();
    }
    return encoding;
  }

  /**
   * Reads the content in its detected encoding.
   *
   * @param operations Receives the detected encoding, which writing the content back uses.
   */
  @SuppressWarnings("unchecked")
  @Override
  public BufferedReader getReader(List operations) throws IOException {
    URL url = toURL();
    EncodingDetector detector = EncodingDetector.getInstance();
    List<String> detected = new ArrayList<String>();
    // The encoding guessed from the file extension is passed as the hint; the detector adds what
    // it found to the detected list.
    BufferedReader reader = new BufferedReader(detector.createReader(url, null,
        detector.getJavaEncodingFromExtension(url.getPath()), detected));
    // The encoding is chosen in order: the first detected encoding, then the one guessed from the
    // extension, then UTF-8 below. Each read overwrites the field.
    encoding = detected.isEmpty() ? detector.getJavaEncodingFromExtension(url.getPath()) : detected.get(0);
    if (encoding == null) {
      encoding = "UTF-8";
    }
    // A null list is allowed; the encoding is then kept only in the field.
    if (operations != null) {
      operations.add(encoding);
    }
    return reader;
  }

  @Override
  public void setContent(InputStream content) throws IOException {
    URL url = toURL();
    OutputStream out;
    // File URLs are written through a FileOutputStream on the absolute file; any other protocol
    // goes through a URLConnection opened for output.
    if ("file".equals(url.getProtocol())) {
      File file = URLUtil.getAbsoluteFileFromFileUrl(url);
      out = new FileOutputStream(file);
    } else {
      URLConnection connection = url.openConnection();
      connection.setDoOutput(true);
      out = connection.getOutputStream();
    }
    // The output stream is closed even if the copy fails; the input stream is left open for the
    // caller to close.
    try {
      content.transferTo(out);
    } finally {
      out.close();
    }
  }

  /**
   * A file written back has no undo history: nothing to record.
   */
  @Override
  public void startUndoableEdit(String caption) {
    // No editor, no undo.
  }

  /**
   * The XPath of a search is kept only by the open documents that remember it.
   */
  @Override
  public void saveXPathExpression(String xpath) {
    // Not kept for a resource.
  }

  /**
   * Orders resources by URL.
   */
  @Override
  public int compareTo(SearchSource o) {
    URL url = toURL();
    URL other = o != null ? o.toURL() : null;
    // Both sides are compared as text, so a null other source or a null URL compares as the string
    // "null".
    return String.valueOf(url).compareTo(String.valueOf(other));
  }

  @Override
  public String toString() {
    return String.valueOf(toURL());
  }
}
