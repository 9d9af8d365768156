/*
 * Opens readers whose encoding comes from the content's first bytes when those bytes declare one,
 * and from a chosen fallback otherwise. The file and URL entry points pick that fallback from the
 * content type (non-file URLs only) or the file extension. The stream method then checks up to
 * 1024 bytes, in order, for a byte order mark, byte-order-mark-free UTF-16, an XML declaration and
 * a CSS @charset rule. When nothing is found it uses the fallback, which an optional chooser may
 * override, replaces any unsupported name with UTF-8, and skips the byte order mark before
 * building the reader. The class holds no state, so the one instance is shared.
 */
package ro.dalvetec.xml.encoding;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.encoding.EncodingChooser;

/**
 * Detects the encoding of a document (byte order mark, XML or CSS encoding declaration,
 * content type, file extension) and opens readers with it.
 */
public class EncodingDetector {
  /**
   * How many bytes are looked at for a declaration.
   */
  private static final int PEEK_SIZE = 1024;

  /**
   * The encoding of an XML declaration.
   */
  private static final Pattern XML_DECL_ENCODING =
      Pattern.compile("^<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:\\-]+)[\"']");

  /**
   * The encoding of a CSS charset rule.
   */
  private static final Pattern CSS_CHARSET = Pattern.compile("^@charset\\s+[\"']([A-Za-z0-9._:\\-]+)[\"']");

  /**
   * The charset of a content type.
   */
  private static final Pattern CONTENT_TYPE_CHARSET = Pattern.compile("charset\\s*=\\s*\"?([A-Za-z0-9._:\\-]+)",
      Pattern.CASE_INSENSITIVE);

  /**
   * The instance.
   */
  private static final EncodingDetector INSTANCE = new EncodingDetector();

  /**
   * @return The detector.
   */
  public static EncodingDetector getInstance() {
    // The detector keeps no state, so one shared instance serves every caller.
    return INSTANCE;
  }

  /**
   * Opens a reader over a file.
   *
   * @param file The file.
   * @return The reader.
   * @throws IOException If the file cannot be read.
   */
  public BufferedReader createReader(File file) throws IOException {
    // A file has no content type, so only its extension gives the fallback. Closing the returned
    // reader also closes the file stream.
    return new BufferedReader(createReader(new FileInputStream(file), file.getPath(), null,
        getJavaEncodingFromExtension(file.getName()), null));
  }

  /**
   * Opens a reader over an URL.
   *
   * @param url The URL.
   * @return The reader.
   * @throws IOException If the URL cannot be read.
   */
  public Reader createReader(URL url) throws IOException {
    // This passes no chooser and no default, so the content type or extension decides the
    // fallback.
    return createReader(url, null, null, null);
  }

  /**
   * Opens a reader over an URL.
   *
   * @param url             The URL.
   * @param chooser         Asked for the encoding when it cannot be detected, may be <code>null</code>.
   * @param defaultEncoding The encoding used when none is detected, <code>null</code> for the one
   *                        of the file extension.
   * @param detected        Receives the detected encoding, may be <code>null</code>.
   * @return The reader.
   * @throws IOException If the URL cannot be read.
   */
  public Reader createReader(URL url, EncodingChooser chooser, String defaultEncoding, List<String> detected)
      throws IOException {
    URLConnection connection = url.openConnection();
    String enc = defaultEncoding;
    // A content-type charset overrides defaultEncoding, except for file URLs. For example,
    // "text/xml; charset=ISO-8859-1" over http gives ISO-8859-1 even when UTF-8 is passed in. The
    // bytes can still override it later.
    String fromType = getJavaEncodingFromContentType(connection.getContentType());
    if (fromType != null && !"file".equals(url.getProtocol())) {
      enc = fromType;
    }
    // The extension is used only when neither the caller nor the content type gave an encoding.
    if (enc == null) {
      enc = getJavaEncodingFromExtension(url.getPath());
    }
    return createReader(connection.getInputStream(), URLUtil.getDescription(url), chooser, enc, detected);
  }

  /**
   * Opens a reader over a stream.
   *
   * @param in              The stream.
   * @param systemID        The location of the content, for messages and the chooser.
   * @param chooser         Asked for the encoding when it cannot be detected, may be <code>null</code>.
   * @param defaultEncoding The encoding used when none is detected, <code>null</code> for UTF-8.
   * @param detected        Receives the detected encoding, may be <code>null</code>.
   * @return The reader.
   * @throws IOException If the stream cannot be read.
   */
  public Reader createReader(InputStream in, String systemID, EncodingChooser chooser, String defaultEncoding,
      List<String> detected) throws IOException {
    // The buffer is twice the mark limit and at most 1024 bytes are read after mark, so reset
    // always succeeds.
    BufferedInputStream bin = new BufferedInputStream(in, PEEK_SIZE * 2);
    bin.mark(PEEK_SIZE);
    byte[] head = new byte[PEEK_SIZE];
    int n = 0;
    // A single read may return fewer bytes than asked, so the loop repeats until 1024 bytes or end
    // of stream. n is 0 for empty content.
    while (n < head.length) {
      int r = bin.read(head, n, head.length - n);
      if (r == -1) {
        break;
      }
      n += r;
    }
    // Resetting rewinds to the first byte, so the reader also sees the bytes used for detection.
    bin.reset();
    // A one-element array carries the byte order mark length out of detectEncoding; it stays 0
    // when there is no mark.
    int[] bomLength = new int[1];
    String enc = detectEncoding(head, n, bomLength);
    if (enc == null) {
      enc = defaultEncoding != null ? defaultEncoding : StandardCharsets.UTF_8.name();
      // The chooser is asked only when the bytes declare nothing, and it is offered the fallback.
      // A null answer keeps the fallback.
      if (chooser != null) {
        String chosen = chooser.chooseEncoding(systemID, enc);
        if (chosen != null) {
          enc = chosen;
        }
      }
    }
    // An unknown or unsupported name, such as a misspelled declaration, falls back to UTF-8
    // instead of making InputStreamReader throw.
    if (!Charset.isSupported(enc)) {
      enc = StandardCharsets.UTF_8.name();
    }
    if (detected != null) {
      // The caller receives the encoding actually used, after every fallback.
      detected.add(enc);
    }
    // The byte order mark bytes are consumed so the reader does not return a U+FEFF character
    // first.
    for (int i = 0; i < bomLength[0]; i++) {
      bin.read();
    }
    return new InputStreamReader(bin, enc);
  }

  /**
   * Detects the encoding from the first bytes of a content.
   *
   * @param head      The first bytes.
   * @param length    How many bytes are valid.
   * @param bomLength Receives the length of the byte order mark.
   * @return The encoding, <code>null</code> if none is declared.
   */
  String detectEncoding(byte[] head, int length, int[] bomLength) {
    // Bytes are signed in Java, so each is masked with 0xFF before being compared with the mark
    // values.
    if (length >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
      bomLength[0] = 3;
      return "UTF-8";
    }
    if (length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
      bomLength[0] = 2;
      return "UTF-16BE";
    }
    if (length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
      bomLength[0] = 2;
      return "UTF-16LE";
    }
    // Without a byte order mark, "<?" in UTF-16 shows its byte order by where the zero bytes fall.
    if (length >= 4 && head[0] == 0 && head[1] == '<' && head[2] == 0 && head[3] == '?') {
      return "UTF-16BE";
    }
    if (length >= 4 && head[0] == '<' && head[1] == 0 && head[2] == '?' && head[3] == 0) {
      return "UTF-16LE";
    }
    // ISO-8859-1 maps each byte to one character and never fails, so the ASCII declarations can be
    // matched directly. The patterns are anchored with "^", so leading whitespace or other text
    // prevents a match.
    String ascii = new String(head, 0, length, StandardCharsets.ISO_8859_1);
    Matcher m = XML_DECL_ENCODING.matcher(ascii);
    if (m.find()) {
      // The declared name is normalised, so encoding='utf-8' gives "UTF-8". An unknown name comes
      // back as written.
      return toJavaEncoding(m.group(1));
    }
    m = CSS_CHARSET.matcher(ascii);
    if (m.find()) {
      return toJavaEncoding(m.group(1));
    }
    // Reached only when the XML declaration has no encoding attribute the pattern accepts.
    if (ascii.startsWith("<?xml")) {
      // An XML declaration without encoding means UTF-8.
      return "UTF-8";
    }
    // Null sends the caller to its fallback encoding.
    return null;
  }

  /**
   * @param encoding An encoding name as written in documents.
   * @return The Java name of the encoding.
   */
  public String toJavaEncoding(String encoding) {
    if (encoding == null) {
      return null;
    }
    try {
      // Charset.forName throws only IllegalArgumentException subclasses for bad or unsupported
      // names, and such a name is returned unchanged for createReader to check.
      return Charset.forName(encoding).name();
    } catch (IllegalArgumentException e) {
      return encoding;
    }
  }

  /**
   * Gets the encoding that documents with the extension of a name have when they do not say.
   *
   * @param name A file name or URL.
   * @return The encoding: UTF-8 for XML-like and text formats, ISO-8859-1 for Java properties.
   */
  public String getJavaEncodingFromExtension(String name) {
    String ext = URLUtil.getExtension(name).toLowerCase(Locale.ENGLISH);
    // The extension check ignores case, so "A.PROPERTIES" also gives ISO-8859-1. Every other
    // extension, and none at all, gives UTF-8.
    if ("properties".equals(ext)) {
      return StandardCharsets.ISO_8859_1.name();
    }
    return StandardCharsets.UTF_8.name();
  }

  /**
   * Gets the encoding from a content type, like <code>text/xml; charset=ISO-8859-1</code>.
   *
   * @param contentType The content type.
   * @return The Java encoding, <code>null</code> if the content type has no charset.
   */
  public String getJavaEncodingFromContentType(String contentType) {
    if (contentType == null) {
      return null;
    }
    Matcher m = CONTENT_TYPE_CHARSET.matcher(contentType);
    // The charset may appear anywhere in the content type, with or without an opening quote. For
    // example, text/html; charset="utf-8" gives "UTF-8".
    return m.find() ? toJavaEncoding(m.group(1)) : null;
  }
}
