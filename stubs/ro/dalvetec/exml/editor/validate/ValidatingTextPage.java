/*
 * Stand-in for the text page engine (kind 2): the Text page of an editor over a syntax document,
 * with its text area, actions, context menu, additional docked views and the loading/saving of
 * the content. It keeps the hooks the real page offers (createCCEditor, readContent,
 * createReader, createContextMenu, updateContextMenuItems, createAdditionalDockableViewer...) and
 * calls them in the same order: initPage builds the components, loadPage reads the content.
 * It validates nothing and shows no status bar, toolbars of its own or completion.
 */
package ro.dalvetec.exml.editor.validate;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DocumentFilter;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.contentcompletion.editor.CCEditor;
import ro.dalvetec.document.ComponentBindableDocument;
import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.document.DocumentChangeListener;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.exml.EditorLayout;
import ro.dalvetec.exml.editor.DockableViewer;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.ErrorHighlight;
import ro.dalvetec.exml.editor.LoadOptions;
import ro.dalvetec.exml.editor.PageHost;
import ro.dalvetec.exml.editor.pagetext.TextPageContextMenu;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.ui.marks.MarkerManager;
import ro.dalvetec.ui.marks.MarkerSet;
import ro.dalvetec.ui.toolbar.ToolBarBuilder;

/**
 * The Text page of an editor, validated as it is edited.
 */
@SuppressWarnings("serial")
public abstract class ValidatingTextPage extends JPanel {

  /** Translator for the page messages. */
  protected static final Translator messages = I18nManager.getTranslator();
  /** Translator for the common messages. */
  protected static final Translator commonMessages = messages;

  /** The editor holding the page. */
  protected final EditorBase parentEditor;
  /** The marker set. */
  protected final MarkerSet markerSet;
  /** The marker manager. */
  protected final MarkerManager markerManager;
  /** The edited document. */
  protected final ContentDocument ccDocument = new ContentDocument(null, false, true);
  /** The options of the text area. */
  protected final Map<String, Object> ccOptions = new HashMap<>();
  /** Shows the state of the page, set by {@link #initStatusHandler()}. */
  protected Object statusHandler;

  /** The text area, created by {@link #initPage(PageHost)}. */
  private CCEditor textEditor;
  /** The context menu. */
  private TextPageContextMenu contextMenu;
  /** The actions of the page. */
  private final List<ApplicationAction> actions = new ArrayList<>();
  /** The additional docked views. */
  private DockableViewer[] additionalViewers;
  /** The listeners told before and after each change. */
  private final List<DocumentChangeListener> changeListeners = new ArrayList<>();
  /** The location of the loaded content. */
  private URL location;
  /** <code>true</code> once the components are created. */
  private boolean initialized;

  /**
   * @param parentEditor The editor holding the page.
   * @param markerSet The marker set.
   * @param markerManager The marker manager.
   */
  public ValidatingTextPage(EditorBase parentEditor, MarkerSet markerSet, MarkerManager markerManager) {
    super(new BorderLayout());
    this.parentEditor = parentEditor;
    this.markerSet = markerSet;
    this.markerManager = markerManager;
    ccDocument.setDocumentFilter(new DocumentFilter() {
      @Override
      public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        fireChangeStarted();
        try {
          fb.insertString(offset, string, attr);
        } finally {
          fireChangeFinished();
        }
      }

      @Override
      public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        fireChangeStarted();
        try {
          fb.remove(offset, length);
        } finally {
          fireChangeFinished();
        }
      }

      @Override
      public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        fireChangeStarted();
        try {
          fb.replace(offset, length, text, attrs);
        } finally {
          fireChangeFinished();
        }
      }
    });
  }

  private void fireChangeStarted() {
    for (DocumentChangeListener l : new ArrayList<>(changeListeners)) {
      l.changeStarted(null);
    }
  }

  private void fireChangeFinished() {
    for (DocumentChangeListener l : new ArrayList<>(changeListeners)) {
      l.changeFinished(null);
    }
  }

  /**
   * Creates the components of the page, once.
   *
   * @param host Lays out the page, may be <code>null</code>.
   */
  public void initPage(PageHost host) {
    if (!initialized) {
      initialized = true;
      initPageComponents(host);
    }
  }

  /**
   * @return <code>true</code> once the components are created.
   */
  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Creates the text area, the actions, the context menu and the docked views.
   *
   * @param layoutMgr Lays out the page, may be <code>null</code>.
   */
  protected void initPageComponents(PageHost layoutMgr) {
    textEditor = createCCEditor();
    setDefaultOptions();
    initStatusHandler();
    initActions();
    contextMenu = createContextMenu();
    textEditor.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
      }
    });
    JComponent view = textEditor instanceof ro.dalvetec.contentcompletion.editor.CCTextArea
        ? ((ro.dalvetec.contentcompletion.editor.CCTextArea) textEditor).scrollPane
        : new javax.swing.JScrollPane(textEditor);
    add(view, BorderLayout.CENTER);
    if (layoutMgr != null) {
      layoutMgr.setMainComponent(this);
    }
    additionalViewers = createAdditionalDockableViewer();
  }

  private void maybeShowPopup(MouseEvent e) {
    if (e.isPopupTrigger() && contextMenu != null) {
      showContextMenu(e.getX(), e.getY());
    }
  }

  /**
   * Updates and shows the context menu.
   *
   * @param x The x in the text area.
   * @param y The y in the text area.
   */
  public void showContextMenu(int x, int y) {
    updateContextMenuItems(textEditor.getCaretPosition(), ccDocument.getLength());
    contextMenu.show(textEditor, x, y);
  }

  /**
   * @return The context menu, <code>null</code> before the page is initialized.
   */
  public TextPageContextMenu getContextMenu() {
    return contextMenu;
  }

  /**
   * @return The text area over the document.
   */
  protected CCEditor createCCEditor() {
    CCEditor editor = new ro.dalvetec.contentcompletion.editor.CCTextArea();
    editor.setDocument(ccDocument);
    return editor;
  }

  /**
   * Applies the default options to the text area.
   */
  protected void setDefaultOptions() {
    textEditor.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
  }

  /**
   * Creates what shows the state of the page.
   */
  protected void initStatusHandler() {
  }

  /**
   * Creates the actions of the page.
   */
  protected void initActions() {
    addAction(createCopyAction());
    addAction(createSelectAllAction());
  }

  /**
   * @return The copy action of the text area.
   */
  protected ApplicationAction createCopyAction() {
    return new ApplicationAction(messages, "Edit_Copy", "Edit") {
      @Override
      protected void exe(ActionEvent e) {
        textEditor.copy();
      }
    };
  }

  /**
   * @return The select all action of the text area.
   */
  protected ApplicationAction createSelectAllAction() {
    return new ApplicationAction(messages, "Select_all", "Edit") {
      @Override
      protected void exe(ActionEvent e) {
        textEditor.selectAll();
      }
    };
  }

  /**
   * @param action An action of the page.
   */
  protected void addAction(ApplicationAction action) {
    actions.add(action);
  }

  /**
   * @return The actions of the page.
   */
  public List<ApplicationAction> getActions() {
    return actions;
  }

  /**
   * @return The context menu with cut, copy and paste.
   */
  protected TextPageContextMenu createContextMenu() {
    TextPageContextMenu menu = new TextPageContextMenu();
    menu.add(new DefaultEditorKit.CutAction()).setText(messages.getString("Cut"));
    menu.add(new DefaultEditorKit.CopyAction()).setText(messages.getString("Copy"));
    menu.add(new DefaultEditorKit.PasteAction()).setText(messages.getString("Paste"));
    return menu;
  }

  /**
   * Called before the context menu is shown.
   *
   * @param caret The caret offset.
   * @param docLen The length of the document.
   */
  protected void updateContextMenuItems(int caret, int docLen) {
  }

  /**
   * @return The views docked beside the page, <code>null</code> for none.
   */
  protected DockableViewer[] createAdditionalDockableViewer() {
    return null;
  }

  /**
   * @param index The viewer index.
   * @return A view docked beside the page, <code>null</code> if there is none.
   */
  public DockableViewer getAdditionalDockableViewer(int index) {
    return additionalViewers != null && index < additionalViewers.length ? additionalViewers[index] : null;
  }

  /**
   * @param layoutMgr The layout of the editor.
   * @return A panel added beside the page, <code>null</code> for none.
   */
  protected JComponent createExtraPanel(EditorLayout layoutMgr) {
    return null;
  }

  /**
   * @return The completion proposals listener.
   */
  protected CompletionListener createCompletionListener() {
    return null;
  }

  /**
   * @return <code>true</code> if the page offers completion.
   */
  protected boolean hasCompletionSupport() {
    return true;
  }

  /**
   * Loads the content: reads it into the document, as the first state of the undo history.
   *
   * @param url The location of the content.
   * @param reader The content.
   * @param loadOptions How it is loaded.
   * @throws IOException If reading fails.
   */
  public void loadPage(URL url, Reader reader, LoadOptions loadOptions) throws IOException {
    this.location = url;
    try {
      readContent(reader, loadOptions, false);
    } catch (BadLocationException e) {
      throw new IOException(e.getMessage(), e);
    }
    textEditor.setCaretPosition(0);
    textEditor.getUndoManager().discardAllEdits();
  }

  /**
   * Reads the content into the document, replacing the old one.
   *
   * @param reader The content.
   * @param loadOptions How it is loaded.
   * @param needsXMLDeclaration <code>true</code> if the content needs an XML declaration.
   * @throws IOException If reading fails.
   * @throws BadLocationException If the document cannot be changed.
   */
  protected void readContent(Reader reader, LoadOptions loadOptions, boolean needsXMLDeclaration)
      throws IOException, BadLocationException {
    String text = IOUtil.read(reader).toString();
    ccDocument.remove(0, ccDocument.getLength());
    ccDocument.insertString(0, text, null);
  }

  /**
   * @param applyChanges <code>true</code> when the content is read to be saved or validated.
   * @return A reader over the content.
   */
  public NonCloseableReader createReader(boolean applyChanges) {
    try {
      return new NonCloseableStringReader(ccDocument.getText(0, ccDocument.getLength()));
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @param reader A content.
   * @return The document type detected in it, <code>null</code> if none.
   */
  public String detectDocumentType(Reader reader) {
    return null;
  }

  /**
   * @return The errors highlighted in the page, <code>null</code> for none.
   */
  public ErrorHighlight[] getErrorHighlights() {
    return null;
  }

  /**
   * Called when the editor is closed.
   */
  public void editorWasClosed() {
    for (DockableViewer viewer : additionalViewers != null ? additionalViewers : new DockableViewer[0]) {
      if (viewer instanceof ro.dalvetec.exml.editor.SidePanel) {
        ((ro.dalvetec.exml.editor.SidePanel) viewer).dispose();
      }
    }
  }

  /**
   * @param modeID The perspective ID.
   */
  public void perspectiveChanged(int modeID) {
  }

  /**
   * @param zoomPercent The zoom level.
   */
  public void setZoomLevel(int zoomPercent) {
    java.awt.Font font = textEditor.getFont();
    textEditor.setFont(font.deriveFont(12f * zoomPercent / 100f));
  }

  /**
   * @param id A toolbar id.
   * @return <code>true</code> if the page shows that toolbar.
   */
  public boolean isToolbarAvailable(String id) {
    return "Edit".equals(id);
  }

  /**
   * @param id A toolbar id.
   * @param pluginToolbarComps The components plugins add.
   * @return The toolbar contents.
   */
  public ToolBarBuilder getToolbarComponentsContainer(String id, List<String[]> pluginToolbarComps) {
    return getToolbarComponentsContainer(id, pluginToolbarComps, null, id);
  }

  /**
   * @param id A toolbar id.
   * @param pluginToolbarComps The components plugins add.
   * @param helper Gives the toolbar actions of the page kind, may be <code>null</code>.
   * @param category The category of the actions shown.
   * @return The toolbar holding the page actions of that category.
   */
  protected ToolBarBuilder getToolbarComponentsContainer(String id, List<String[]> pluginToolbarComps, Object helper,
      String category) {
    ToolBarBuilder builder = new ToolBarBuilder(id);
    for (ApplicationAction action : actions) {
      if (category.equals(action.getCategory())) {
        builder.addAction(action);
      }
    }
    return builder;
  }

  /**
   * @return The actions the Document menu shows.
   */
  @SuppressWarnings("rawtypes")
  public List getPluggableMenuActions() {
    return new ArrayList<Object>();
  }

  /**
   * @return The help page.
   */
  protected String getGenericHelpPageID() {
    return "editor-text-mode";
  }

  /**
   * @param progress The progress.
   * @param isString <code>true</code> if the progress is shown as text.
   */
  public void progressChanged(int progress, boolean isString) {
  }

  /**
   * The progress ended.
   */
  public void progressDone() {
  }

  /**
   * @param listener Told before and after each change of the document.
   */
  public void addDocumentChangeListener(DocumentChangeListener listener) {
    changeListeners.add(listener);
  }

  /**
   * @param listener Receives the changes of the document.
   */
  public void addDocumentListener(DocumentListener listener) {
    ccDocument.addDocumentListener(listener);
  }

  /**
   * @return The text area.
   */
  public CCEditor getTextEditor() {
    return textEditor;
  }

  /**
   * @return The active text component.
   */
  public javax.swing.text.JTextComponent getTextComponent() {
    return textEditor;
  }

  /**
   * @return The edited document.
   */
  public SyntaxDocumentBase getSourceDocument() {
    return ccDocument;
  }

  /**
   * @return The edited document.
   */
  public ComponentBindableDocument getDocument() {
    return ccDocument;
  }

  /**
   * @return The editor holding the page.
   */
  public EditorBase getParentEditor() {
    return parentEditor;
  }

  /**
   * @return The location of the content as a string, <code>null</code> if it has none.
   */
  public String getSystemId() {
    URL url = location != null ? location : parentEditor != null ? parentEditor.getEditorLocation() : null;
    return url != null ? url.toExternalForm() : null;
  }

  /**
   * @return <code>true</code> if the review view can be shown for the page.
   */
  public boolean isReviewAvailable() {
    return false;
  }

  /**
   * Shows the review view.
   */
  public void showReviewView() {
  }

  /**
   * Adds a comment on the selection.
   */
  public void addComment() {
  }

  /**
   * @return <code>true</code> if comments can be added.
   */
  public boolean isCommentingAvailable() {
    return false;
  }
}
