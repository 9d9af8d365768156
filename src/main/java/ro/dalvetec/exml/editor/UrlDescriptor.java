package ro.dalvetec.exml.editor;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.exml.editor.validate.ValidationUnitType;
import ro.dalvetec.exml.editor.xmleditor.AssociatedSchemaDetector;
import ro.dalvetec.io.ProgressInfo;
import ro.dalvetec.xml.encoding.EncodingDetector;

/**
 * A document that is not open, read from its location.
 */
public class UrlDescriptor implements AssociatedSchemaDetector {

  /**
   * The location.
   */
  private final URL url;

  /**
   * <code>true</code> to read the encoding from the XML declaration.
   */
  private final boolean detectEncoding;

  /**
   * <code>true</code> when many files are read one after another (batch validation).
   */
  private final boolean batch;

  /**
   * @param url The location.
   * @param detectEncoding <code>true</code> to read the encoding from the XML declaration.
   */
  public UrlDescriptor(URL url, boolean detectEncoding) {
    this(url, detectEncoding, false);
  }

  /**
   * @param url The location.
   * @param detectEncoding <code>true</code> to read the encoding from the XML declaration.
   * @param batch <code>true</code> when many files are read one after another.
   */
  public UrlDescriptor(URL url, boolean detectEncoding, boolean batch) {
    this.url = url;
    this.detectEncoding = detectEncoding;
    this.batch = batch;
  }

  @Override
  public URL getEditorLocation() {
    return url;
  }

  @Override
  public String getContentType() {
    return ValidationUnitType.getValidationUnitTypeFromURL(url.toExternalForm()).getValidationInputType(url.toExternalForm());
  }

  /**
   * @return <code>true</code> when many files are read one after another.
   */
  public boolean isBatch() {
    return batch;
  }

  /**
   * Reads the document.
   *
   * @return A reader over the content, <code>null</code> if the location cannot be read.
   */
  @Override
  public NonCloseableReader createReader() {
    try {
      String content;
      if (detectEncoding) {
        try (Reader in = EncodingDetector.getInstance().createReader(url)) {
          StringBuilder text = new StringBuilder();
          char[] buffer = new char[8192];
          for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            text.append(buffer, 0, n);
          }
          content = text.toString();
        }
      } else {
        try (InputStream in = url.openStream()) {
          content = new String(in.readAllBytes(), "UTF-8");
        }
      }
      reportProgress(url, content.length(), null);
      return new NonCloseableStringReader(content);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Told how much of a location was read.
   *
   * @param url The location.
   * @param steps The bytes read.
   * @param pi The progress information, <code>null</code> if none.
   */
  protected void reportProgress(URL url, int steps, ProgressInfo pi) {
  }
}
