/*
 * Reads the whole URL, decoded by the encoding detector, into one string on the first read. Later
 * reads copy characters from that string at a moving position, and rewind sends the position back
 * to the start without fetching the URL again.
 */
package ro.dalvetec.io;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.xml.encoding.EncodingDetector;

/**
 * A reader over the content of an URL, decoded with its detected encoding. The content is
 * loaded on the first read and kept, so the reader can be rewound and read again.
 */
public class UrlInputStream extends NonCloseableReader {
  /**
   * The URL.
   */
  private final URL url;

  /**
   * The encoding used when none is detected, <code>null</code> for the default.
   */
  private final String defaultEncoding;

  /**
   * The content, once loaded.
   */
  private String content;

  /**
   * The encoding detected when loading.
   */
  private String detectedEncoding;

  /**
   * The index of the next character.
   */
  private int position;

  /**
   * Constructor.
   *
   * @param url             The URL.
   * @param defaultEncoding The encoding used when none is detected, <code>null</code> for the default.
   */
  public UrlInputStream(URL url, String defaultEncoding) {
    this.url = url;
    this.defaultEncoding = defaultEncoding;
  }

  /**
   * @return The URL.
   */
  public URL getURL() {
    return url;
  }

  /**
   * @return The detected encoding, <code>null</code> before the content is loaded.
   */
  public String getDetectedEncoding() {
    return detectedEncoding;
  }

  /**
   * Loads the content.
   */
  private void load() throws IOException {
    // A null content means nothing is loaded yet. If the read throws, content stays null and the
    // next read tries the URL again.
    if (content == null) {
      List<String> detected = new ArrayList<String>();
      Reader reader = EncodingDetector.getInstance().createReader(url, null, defaultEncoding, detected);
      content = IOUtil.read(reader).toString();
      // The detector is handed a list; only its first entry is kept, and an empty list leaves the
      // encoding null.
      detectedEncoding = detected.isEmpty() ? null : detected.get(0);
    }
  }

  /**
   * @see java.io.Reader#read(char[], int, int)
   */
  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    load();
    // The check comes after load, so even a zero-length read fetches the content. It returns 0
    // rather than -1, as Reader expects for an empty request.
    if (len == 0) {
      return 0;
    }
    if (position >= content.length()) {
      return -1;
    }
    // With 10 characters, position 8 and len 5, n is 2. Position becomes 10, and the next read
    // returns -1.
    int n = Math.min(len, content.length() - position);
    content.getChars(position, position + n, cbuf, off);
    position += n;
    return n;
  }

  /**
   * @see ro.dalvetec.basic.io.NonCloseableReader#rewind()
   */
  @Override
  public void rewind() {
    // Only the position is reset. The loaded content and the detected encoding are kept, so
    // reading again repeats the same characters.
    position = 0;
  }
}
