package ro.dalvetec.exml.resources;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.xml.encoding.EncodingDetector;

/**
 * A document of the workspace loaded for changes without an editor: its text in a document,
 * saved back to its file.
 */
public class DocumentResource {

  private final URL url;
  private final String fileType;
  private ContentDocument document;
  /** The encoding the document was read in. */
  private String encoding;

  /**
   * @param url The location of the document.
   * @param fileType The type of the document (xml, css...), may be <code>null</code>.
   */
  public DocumentResource(URL url, String fileType) {
    this.url = url;
    this.fileType = fileType;
  }

  /**
   * @return The location of the document.
   */
  public URL getURL() {
    return url;
  }

  /**
   * @return The type of the document, may be <code>null</code>.
   */
  public String getFileType() {
    return fileType;
  }

  /**
   * @return A reader of the current text of the document.
   *
   * @throws IOException If the document cannot be read.
   */
  public Reader getReader() throws IOException {
    return new StringReader(getText());
  }

  /**
   * @return The document holding the text, loaded on the first call.
   *
   * @throws IOException If the document cannot be read.
   */
  public SyntaxDocumentBase getDocument() throws IOException {
    if (document == null) {
      ContentDocument loaded = new ContentDocument(null, false, false);
      List<String> detected = new ArrayList<String>();
      String text = IOUtil.read(EncodingDetector.getInstance().createReader(url, null, "UTF-8", detected)).toString();
      encoding = detected.get(0);
      try {
        loaded.insertString(0, text, null);
      } catch (BadLocationException e) {
        throw new IOException(e.getMessage(), e);
      }
      document = loaded;
    }
    return document;
  }

  /**
   * @return The current text.
   */
  private String getText() throws IOException {
    SyntaxDocumentBase doc = getDocument();
    try {
      return doc.getText(0, doc.getLength());
    } catch (BadLocationException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /**
   * Writes the text to the file of the document, in the encoding it was read in.
   *
   * @param askUser <code>true</code> to ask before overwriting; a resource without an editor is
   * saved without asking.
   *
   * @throws IOException If the file cannot be written.
   */
  public void save(boolean askUser) throws IOException {
    java.io.File file = URLUtil.getCanonicalFileFromFileUrl(url);
    if (file == null) {
      throw new IOException("Only local documents can be saved: " + url);
    }
    String text = getText();
    Charset charset = Charset.forName(encoding);
    try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), charset)) {
      writer.write(text);
    }
  }
}
