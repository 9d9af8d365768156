package ro.dalvetec.diff.script;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.Objects;

import javax.swing.text.BadLocationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import ro.dalvetec.basic.contenttypes.ContentTypeChecker;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.dom.LocationDomParser;
import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.dom.DomNodes;
import ro.dalvetec.diff.dom.NodeHasher;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.hash.DiffHasher;
import ro.dalvetec.diff.ui.copy.FileStreams;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintException;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrinter;
import ro.dalvetec.io.TemporaryFilesFactory;
import ro.dalvetec.syntaxhighlight.marker.TokenMarker;
import ro.dalvetec.syntaxhighlight.marker.TokenMarkerFactory;
import ro.dalvetec.xml.XmlSerializer;
import ro.dalvetec.xml.encoding.EncodingDetector;
import ro.dalvetec.xml.parser.ParserCreator;

/**
 * Auxiliary class to compute the content hash of a file produced by the *processing*
 * (by ignoring any differences enabled via the given comparison options)
 * of the respective data - raw hash in case of failure
 * (i.e. fallback to plain content, binary included).
 */
public final class ContentHasher {

  /**
   * Constructor.
   */
  private ContentHasher() {
  }

  /**
   * Computes the content hash of the given file.
   *
   * @param file The file.
   * @param diffInfo The diff options to apply for ignoring differences.
   * @return The hash result.
   * @throws IOException
   * @throws NoSuchAlgorithmException
   */
  public static HashResult hashFile(File file, DiffInfo diffInfo) throws IOException,
      NoSuchAlgorithmException {
    // Attempts run from most to least processed: the XML tree first, then text with a token
    // marker, then the raw bytes.
    final String contentType = EditorFileTypes.getContentType(file.getPath());
    // Any failure in either processing step, including reading the text, falls back to the raw
    // hash with PARSE_FAILURE. An IOException while computing that raw hash propagates.
    try {
      final Document document = parseDocument(file, contentType);
      if (document != null) {
        // XML file - compute the hash over the processed tree.
        DomNodes.processIgnoredNodes(document, diffInfo,
            DomNodes.collectIgnoredNodes(document, null,
                diffInfo.ignoreNodesByXPath ? diffInfo.defaultXPath : null));
        return new HashResult(NodeHasher.hash(document, diffInfo), FallbackKind.NONE);
      }
      // Non-XML file - but perhaps a text file: process its content with the text
      // token marker for the content type.
      final TokenMarker tokenMarker = findTokenMarker(contentType);
      // Plain text and unknown types get no token marker, so they reach the raw hash as
      // UNSUPPORTED_TYPE.
      if (tokenMarker != null) {
        final String text = readText(file, contentType);
        return new HashResult(DiffHasher.computeHash(text, tokenMarker, diffInfo), FallbackKind.NONE);
      }
    } catch (DiffException | BadLocationException | IOException
        | org.xml.sax.SAXException e) {
      // Content could not be processed - fallback to the plain file content (binary included).
      return new HashResult(sha256Hex(file), FallbackKind.PARSE_FAILURE);
    }
    // Unsupported content type - fallback to the plain file content (binary included).
    return new HashResult(sha256Hex(file), FallbackKind.UNSUPPORTED_TYPE);
  }

  /**
   * Parses the given file into an XML document, if possible. When parsing an HTML file fails,
   * the file content is used to create a document after converting it to XHTML.
   * 
   * @param file The file.
   * @param contentType The content type.
   * @return The document, or {@code null} if the file content type is not parsable as XML.
   * @throws IOException If no parsable document could be obtained.
   * @throws org.xml.sax.SAXException
   */
  private static Document parseDocument(File file, String contentType) throws IOException,
      org.xml.sax.SAXException {
    // HTML gets three attempts, each a fallback for the one before: a direct XML parse, the
    // pretty-printer conversion, then the converter. Only the converter's failure reaches the
    // caller.
    if ("text/html".equals(contentType)) {
      try {
        // Maybe the file is already an XHTML document
        return parseXml(file, contentType);
      } catch (org.xml.sax.SAXException e) {
        // Content could not be parsed - fallback to converting to XHTML
        try {
          // First try the pretty-printer
          return parseHtmlViaPrettyPrint(file, contentType);
        } catch (IOException | org.xml.sax.SAXException e1) {
          // Last resort - convert to XHTML
          return parseHtmlViaConverter(file, contentType);
        }
      }
    }

    // Other XML content types get a single attempt, and its failure propagates.
    if (ContentTypeChecker.isXMLContentType(contentType)) {
      return parseXml(file, contentType);
    }

    return null;
  }

  /**
   * Finds the token marker (if any) suited to compute hashes over the textual content of a
   * file with the given content type.
   * XML-like content is excluded, as it is handled by the XML processing pipeline.
   * 
   * @param contentType The file content type.
   * @return The token marker, or {@code null} if the content can not be processed as text.
   */
  private static TokenMarker findTokenMarker(String contentType) {
    // A null or plain-text content type is never processed as text, so such files are hashed raw.
    if (contentType == null || "text/plain".equals(contentType)) {
      return null;
    }
    final TokenMarker tokenMarker = TokenMarkerFactory.newTokenMarker(contentType);
    // XML token markers are refused because XML content belongs to the tree pipeline. Such types
    // fall back to the raw hash.
    return tokenMarker != null && !TokenMarkerFactory.isXmlTokenMarker(tokenMarker)
        ? tokenMarker : null;
  }

  /**
   * Reads the whole content of the given file as text, decoding it with the encoding determined
   * for its content type.
   * 
   * @param file The file.
   * @param contentType The file content type.
   * @return The content of the file as text.
   * @throws IOException
   */
  private static String readText(File file, String contentType) throws IOException {
    // Resources close in reverse order, the reader first and then the stream.
    try (InputStream inputStream = FileStreams.openInputStream(file);
        Reader reader = createReader(file, contentType, inputStream)) {
      final StringBuilder result = new StringBuilder();
      // Chunks of at most 8192 chars are appended until read returns -1. For example, a 20000-char
      // file takes at least three reads: 8192, 8192 and 3616.
      final char[] buffer = new char[8192];
      int read;
      while ((read = reader.read(buffer)) != -1) {
        result.append(buffer, 0, read);
      }
      return result.toString();
    }
  }

  /**
   * Parses the given XML file.
   * 
   * @param file The file.
   * @param contentType The file content type.
   * @return The document.
   * @throws IOException
   * @throws org.xml.sax.SAXException
   */
  private static Document parseXml(File file, String contentType) throws IOException,
      org.xml.sax.SAXException {
    try (InputStream inputStream = FileStreams.openInputStream(file)) {
      final LocationDomParser documentParser = ParserCreator.newLocationDomParserNoResolverForDiff();
      // Allows the parser to resolve the relative paths
      documentParser.parse(createReader(file, contentType, inputStream),
          URLUtil.correct(file).toString());
      return documentParser.getDocument();
    }
  }

  /**
   * Pretty-prints the HTML file to XHTML and parses the result as XML.
   * 
   * @param file The file.
   * @param contentType The file content type.
   * @return The document.
   * @throws IOException
   * @throws org.xml.sax.SAXException
   */
  private static Document parseHtmlViaPrettyPrint(File file, String contentType) throws IOException,
      org.xml.sax.SAXException {
    // Stays null until the temporary file exists, so the finally block skips deletion when
    // conversion fails earlier.
    File xhtmlFile = null;
    try {
      String xhtml = null;
      try (InputStream inputStream = FileStreams.openInputStream(file)) {
        xhtml = PrettyPrinter.prettyPrint(
            createReader(file, contentType, inputStream),
            URLUtil.correct(file).toString(), false, 2, 120, "\n", null, false, false, false);
      } catch (PrettyPrintException e) {
        // Rewrapped as IOException so that parseDocument moves on to the converter attempt.
        throw new IOException(
            "Cannot convert HTML to XHTML via the pretty-printer: " + file.getPath(), e);
      }
      // The XHTML is written as UTF-8 and reparsed as "text/xml", so the original HTML content
      // type plays no part in the second parse.
      xhtmlFile = TemporaryFilesFactory.createTempFile("xmlFileHash_", "_HTML_PP_CONVERTED.xml");
      try (Writer fileWriter = new OutputStreamWriter(new FileOutputStream(xhtmlFile),
          StandardCharsets.UTF_8)) {
        fileWriter.write(xhtml);
      }
      return parseXml(xhtmlFile, "text/xml");
    } finally {
      // Deletion is attempted whether parsing succeeds or throws.
      deleteTempFile(xhtmlFile);
    }
  }

  /**
   * Converts the HTML file to XHTML and parses the result.
   * 
   * @param file The file.
   * @param contentType The file content type.
   * @return The document.
   * @throws IOException
   * @throws org.xml.sax.SAXException
   */
  private static Document parseHtmlViaConverter(File file, String contentType) throws IOException,
      org.xml.sax.SAXException {
    File xhtmlFile = null;
    try {
      String xhtml = null;
      try (InputStream inputStream = FileStreams.openInputStream(file)) {
        final InputSource inputSource = new InputSource(
            createReader(file, contentType, inputStream));
        // Allows the parser to resolve the relative paths
        inputSource.setSystemId(URLUtil.correct(file).toString());
        xhtml = XmlSerializer.serialize(inputSource, false, 2, 120, true);
      } catch (PrettyPrintException e) {
        // Rewrapped as IOException so that the caller only handles the declared exception types.
        throw new IOException("Cannot convert HTML to XHTML: " + file.getPath(), e);
      }
      xhtmlFile = TemporaryFilesFactory.createTempFile("xmlFileHash_", "_HTML_CONVERTED.xml");
      try (Writer fileWriter = new OutputStreamWriter(new FileOutputStream(xhtmlFile),
          StandardCharsets.UTF_8)) {
        fileWriter.write(xhtml);
      }
      return parseXml(xhtmlFile, "text/xml");
    } finally {
      deleteTempFile(xhtmlFile);
    }
  }

  /**
   * Creates a reader from the given input stream, detecting the encoding using the content type
   * and the stream content.
   * 
   * @param file The file read from the stream.
   * @param contentType The content type.
   * @param inputStream The input stream.
   * @return The reader.
   * @throws IOException
   */
  private static Reader createReader(File file, String contentType, InputStream inputStream)
      throws IOException {
    // The encoding derived from the content type is passed along with the stream, whose content
    // also takes part in the detection.
    return EncodingDetector.getInstance().createReader(inputStream, file.getPath(),
        null, EncodingDetector.getInstance().getJavaEncodingFromContentType(contentType), new ArrayList<>());
  }

  /**
   * Deletes the temporary file, if not {@code null}.
   * 
   * @param tempFile The temporary file.
   */
  private static void deleteTempFile(File tempFile) {
    if (tempFile != null) {
      tempFile.delete();
    }
  }

  /**
   * Computes the SHA-256 hash of the raw content of the given file, as an hexadecimal string.
   * 
   * @param file The file.
   * @return The hexadecimal string representation of the hash.
   * @throws IOException
   * @throws NoSuchAlgorithmException
   */
  private static String sha256Hex(File file) throws IOException, NoSuchAlgorithmException {
    // SHA-256 yields 32 bytes, so the hex string is always 64 characters, in lower case with
    // HexFormat.of().
    final MessageDigest digest = MessageDigest.getInstance("SHA-256");
    try (InputStream inputStream = FileStreams.openInputStream(file)) {
      final byte[] buffer = new byte[8192];
      int read;
      // Reads in 8192-byte chunks, so memory use does not grow with file size.
      while ((read = inputStream.read(buffer)) != -1) {
        digest.update(buffer, 0, read);
      }
    }
    return HexFormat.of().formatHex(digest.digest());
  }

  /**
   * The reason the content hash was computed over the raw file content.
   */
  public enum FallbackKind {
    /**
     * The hash is a content hash computed over the processed document.
     */
    NONE,
    /**
     * The file's content type is not supported for content processing.
     */
    UNSUPPORTED_TYPE,
    /**
     * The file's content could not be parsed for processing.
     */
    PARSE_FAILURE
  }

  /**
   * Hash result.
   */
  public static final class HashResult {

    /**
     * The hexadecimal representation of the content hash.
     */
    private final String hexDigest;

    /**
     * The fallback kind.
     */
    private final FallbackKind fallbackKind;

    /**
     * Constructor.
     * 
     * @param hexDigest The hexadecimal representation of the content hash.
     * @param fallbackKind The reason the hash was computed over the raw file content,
     *        or {@link FallbackKind#NONE} if it is a content hash.
     */
    public HashResult(String hexDigest, FallbackKind fallbackKind) {
      this.hexDigest = hexDigest;
      this.fallbackKind = fallbackKind;
    }

    /**
     * @return The hexadecimal representation of the content hash.
     */
    public String getHexDigest() {
      return hexDigest;
    }

    /**
     * @return The reason the hash was computed over the raw file content,
     *         or {@link FallbackKind#NONE} if it is a content hash.
     */
    public FallbackKind getFallbackKind() {
      return fallbackKind;
    }

    /**
     * @return {@code true} if the hash was computed over the raw file content,
     *         {@code false} if it is a content hash.
     */
    public boolean isFallback() {
      // NONE is the only kind that marks a processed content hash.
      return fallbackKind != FallbackKind.NONE;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof HashResult other)) {
        return false;
      }
      // The kind is part of equality, so a raw hash and a processed hash with the same digest are
      // not equal.
      return Objects.equals(hexDigest, other.hexDigest)
          && fallbackKind == other.fallbackKind;
    }

    @Override
    public int hashCode() {
      // Uses the same two fields as equals, so equal results always have equal hash codes.
      return Objects.hash(hexDigest, fallbackKind);
    }

    @Override
    public String toString() {
      final StringBuilder result = new StringBuilder();
      result.append("HashResult[hexDigest=").append(hexDigest);
      result.append(", fallbackKind=").append(fallbackKind).append(']');
      return result.toString();
    }
  }
}
