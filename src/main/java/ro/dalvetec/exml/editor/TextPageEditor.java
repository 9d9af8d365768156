/*
 * Hosts one ValidatingTextPage as its only content and keeps the modified flag in step with the
 * page's text. Calls go in order: setPage, then load, then saveDocument. setPage adds the page and
 * its change listener, load fills the page while that listener is muted, and saving writes the
 * page's text to the file as UTF-8 before the base class finishes the save.
 */
package ro.dalvetec.exml.editor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.editor.validate.ValidatingTextPage;

/**
 * An editor of the editing area that shows one text page over a document (a Markdown document,
 * or the untitled result of an export): it loads the page from the document location, marks
 * itself modified when the text changes and saves what the page gives back.
 */
@SuppressWarnings("serial")
public class TextPageEditor extends BaseEditor {

  /** The file extension of the document kind. */
  private final String extension;
  /** The page, set once. */
  private ValidatingTextPage page;
  /** <code>true</code> while the content is loaded. */
  private boolean loading;

  /**
   * @param parentFrame The frame that holds the editor.
   * @param editorManager The manager of the editor, may be <code>null</code>.
   * @param contentType The content type of the document.
   * @param extension The file extension of the document kind.
   */
  public TextPageEditor(Frame parentFrame, EditorManager editorManager, String contentType, String extension) {
    super(parentFrame, editorManager, contentType, null, null);
    this.extension = extension;
    // BorderLayout lets the page added in setPage fill the whole editor.
    setLayout(new BorderLayout());
  }

  /**
   * Sets the page and creates its components.
   *
   * @param page The page over the document, created with this editor as parent.
   */
  public void setPage(ValidatingTextPage page) {
    this.page = page;
    // The page is initialized before it is added and before it is listened to.
    page.initPage(null);
    add(page, BorderLayout.CENTER);
    // Insertions and removals mark the editor modified, while attribute changes do not.
    page.addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        changed();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        changed();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        // Attribute changes do not change the text.
      }
    });
  }

  private void changed() {
    // Edits made by load itself are ignored, so opening a document does not leave it marked
    // modified. Status 1 means modified, and load resets it to 0.
    if (!loading) {
      setModifiedStatus(1);
    }
  }

  /**
   * @return The page.
   */
  public ValidatingTextPage getPage() {
    return page;
  }

  /**
   * Loads the document into the page.
   *
   * @param url The document location, <code>null</code> for an untitled document.
   * @param reader The content.
   * @throws IOException If reading fails.
   */
  public void load(URL url, Reader reader) throws IOException {
    if (url != null) {
      // With a null URL, the loaded location is left as it was.
      setLoadedURL(url);
    }
    loading = true;
    // The finally block clears the flag even when reading fails, so later typing still marks the
    // editor modified. The status is reset to 0 only after a load that succeeds.
    try {
      page.loadPage(url, reader, new LoadOptions());
    } finally {
      loading = false;
    }
    setModifiedStatus(0);
  }

  /**
   * Writes what the page gives back for saving to the document file.
   */
  @Override
  public URL saveDocument() throws IOException, DocumentSaveException {
    URL url = getEditorLocation();
    // Only local files can be written. An untitled editor or a non-file URL fails with
    // DocumentSaveException before anything is read.
    if (url == null || !"file".equals(url.getProtocol())) {
      throw new DocumentSaveException("The document has no file to be saved to: " + getTitle());
    }
    File file;
    try {
      file = new File(url.toURI());
    } catch (URISyntaxException e) {
      // URISyntaxException is turned into IOException, so callers handle a single kind of failure.
      throw new IOException(e.getMessage(), e);
    }
    String content;
    // The whole text is read into memory and the reader is closed before the file is opened, so a
    // read failure leaves the file untouched.
    try (Reader reader = page.createReader(true)) {
      content = IOUtil.read(reader).toString();
    }
    // newBufferedWriter creates the file or truncates an existing one, and it encodes the text as
    // UTF-8.
    try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
      w.write(content);
    }
    // The base class runs only after the file has been written, and its returned location is the
    // result.
    return super.saveDocument();
  }

  @Override
  protected List<EditorPage2> createEditorPages() {
    // The base mechanism makes no pages: the only page is the one given to setPage, and
    // createTextPage gives none.
    return Collections.emptyList();
  }

  @Override
  protected TextPage createTextPage() {
    return null;
  }

  @Override
  public String getFileExtension() {
    return extension;
  }

  @Override
  public String getHelpPageID() {
    return "editor-text-mode";
  }
}
