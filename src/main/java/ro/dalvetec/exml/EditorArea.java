/*
 * Holds one tab per open document and picks the component that edits it from its location. A diff
 * URL gets a comparison, .xml and Ant files the validating XML editor, .md a Markdown page, .js a
 * JavaScript editor, and anything else a plain text page. Other documents of a known type are
 * validated once on open and their problems are sent to the results view. A tab can be swapped for
 * an UnloadedPage that keeps only the URL; selecting or opening it rebuilds the page. getURLAt
 * recovers each tab's location, the identity used by indexOf and the manager, and each selection
 * change moves the selected Markdown page's extra viewers into holder panels.
 */
package ro.dalvetec.exml;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.json.JSONTokener;
import org.json.oxygen.JSONUtil;

import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.PlainTextPage;
import ro.dalvetec.exml.editor.compare.DiffEditor;
import ro.dalvetec.exml.editor.compare.DiffUrls;
import ro.dalvetec.exml.editor.ProblemCategory;
import ro.dalvetec.exml.editor.javascript.JavaScriptEditor;
import ro.dalvetec.exml.editor.jsonanchor.JsonAnchors;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ErrorScannerFactory;
import ro.dalvetec.exml.validate.ValidationResult;
import ro.dalvetec.exml.validate.scanners.json.JSONPointerAnchor;
import ro.dalvetec.i18n.I18nManager;

/**
 * The editor area of the main frame: one tab for each open document.
 */
public class EditorArea extends JTabbedPane {
  private static final long serialVersionUID = 1L;

  /**
   * The placeholder of an unloaded document.
   */
  private static class UnloadedPage extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * The location of the document.
     */
    private final URL url;

    /**
     * @param url The location of the document.
     */
    UnloadedPage(URL url) {
      // The URL is the placeholder's only state; getURLAt reads it, so an unloaded tab can still
      // be found by its location.
      this.url = url;
    }
  }

  /**
   * The keys of the main window views where the pages dock their additional viewers, by viewer ID.
   */
  private static final java.util.Map<Integer, String> VIEWER_KEYS = java.util.Map.of(
      11, "Review", 12, "Markdown_Preview");

  /**
   * The panels of the main window views that show the additional viewers of the selected page.
   */
  private final java.util.Map<String, JPanel> viewerHolders = new java.util.HashMap<>();

  /**
   * @param viewKey The key of a main window view.
   * @return The panel that shows in the view the viewer of the selected page.
   */
  public JPanel getViewerHolder(String viewKey) {
    // One holder per view key is created on first request and kept, so a view keeps the same panel
    // across selections; updateViewers only empties and refills it.
    return viewerHolders.computeIfAbsent(viewKey, k -> {
      JPanel holder = new JPanel(new java.awt.BorderLayout());
      // The viewer shown in the panel is told when its view is shown or hidden.
      holder.addHierarchyListener(e -> {
        // Only changes in the showing state are passed on, and the viewer is looked up when the
        // event fires, so it reaches whichever viewer fills the panel then, or none while the
        // panel is empty.
        if ((e.getChangeFlags() & java.awt.event.HierarchyEvent.SHOWING_CHANGED) != 0) {
          ro.dalvetec.exml.editor.DockableViewer viewer = shownViewers.get(k);
          if (viewer != null) {
            viewer.visibilityChanged(holder.isShowing());
          }
        }
      });
      return holder;
    });
  }

  /**
   * The viewers shown in the panels, by view key.
   */
  private final java.util.Map<String, ro.dalvetec.exml.editor.DockableViewer> shownViewers = new java.util.HashMap<>();

  /**
   * Shows the additional viewers of the selected page (a Markdown page's preview and review
   * panel) in their views.
   */
  private void updateViewers() {
    // Each viewer of the previous selection is told it is hidden before it is dropped, so none is
    // left believing it is on screen.
    for (java.util.Map.Entry<String, ro.dalvetec.exml.editor.DockableViewer> shown : shownViewers.entrySet()) {
      shown.getValue().visibilityChanged(false);
    }
    shownViewers.clear();
    for (JPanel holder : viewerHolders.values()) {
      holder.removeAll();
    }
    // Only text page editors have extra viewers; any other selection, or none, leaves every holder
    // empty.
    Component selected = getSelectedComponent();
    if (selected instanceof ro.dalvetec.exml.editor.TextPageEditor) {
      ro.dalvetec.exml.editor.validate.ValidatingTextPage page = ((ro.dalvetec.exml.editor.TextPageEditor) selected).getPage();
      ro.dalvetec.exml.editor.DockableViewer viewer;
      // Viewers are asked for by increasing index until the first null, so the list ends at the
      // first gap. With viewers at 0 and 1 and null at 2, two are handled.
      for (int i = 0; (viewer = page.getAdditionalDockableViewer(i)) != null; i++) {
        String key = VIEWER_KEYS.get(viewer.getViewId());
        // A viewer whose ID is not in VIEWER_KEYS is neither initialised nor shown.
        if (key != null) {
          viewer.init();
          JPanel holder = getViewerHolder(key);
          holder.add(viewer.getViewComponent(), java.awt.BorderLayout.CENTER);
          shownViewers.put(key, viewer);
          // The viewer learns whether its panel is on screen now; the hierarchy listener on the
          // holder reports later changes.
          viewer.visibilityChanged(holder.isShowing());
        }
      }
    }
    // The holders' children were changed directly, so each is laid out and painted again,
    // including those left empty.
    for (JPanel holder : viewerHolders.values()) {
      holder.revalidate();
      holder.repaint();
    }
  }

  /**
   * Constructor: a selected placeholder loads its document again.
   */
  public EditorArea() {
    // Viewers follow the selection; the reload below calls updateViewers itself when the tab is
    // selected, so the rebuilt page's viewers also appear.
    addChangeListener(e -> updateViewers());
    addChangeListener(e -> {
      int index = getSelectedIndex();
      if (index != -1 && isUnloaded(index)) {
        try {
          // reload replaces the component only after createPage succeeds, so on an error the
          // placeholder stays and selecting it again retries.
          reload(index);
        } catch (IOException ex) {
          Application.getInstance().showErrorMessage(ex);
        }
      }
    });
  }

  /**
   * Opens a document, or selects its tab if it is open.
   *
   * @param url The document URL.
   * @throws IOException If the document cannot be read.
   */
  public void open(URL url) throws IOException {
    // Tabs are matched by the external form of the URL, so one document never gets two tabs.
    int index = indexOf(url);
    if (index == -1) {
      Component page = createPage(url);
      // Editors give their own title; other pages are titled with the file name taken from the
      // URL.
      addTab(page instanceof BaseEditor ? ((BaseEditor) page).getTitle() : URLUtil.uncorrect(URLUtil.extractFileName(url)), page);
      setToolTipTextAt(getTabCount() - 1,
          page instanceof BaseEditor ? ((BaseEditor) page).getTooltipDescription() : url.toExternalForm());
      // addTab appends, so the new tab is the last one.
      index = getTabCount() - 1;
    } else if (getComponentAt(index) instanceof UnloadedPage) {
      // A document unloaded to its placeholder loads again when opened.
      setComponentAt(index, createPage(url));
    }
    // Selecting fires the change listeners, which update the viewers and let the manager create
    // the tab's editor; a loaded tab is only selected, not read again.
    setSelectedIndex(index);
  }

  /**
   * Creates the page that edits a document.
   *
   * @param url The document URL.
   * @return The page.
   * @throws IOException If the document cannot be read.
   */
  private Component createPage(URL url) throws IOException {
    Component page;
    // The MIME type may be null; it is used only for the Ant test and for validation, which is
    // skipped when it is null.
    String mimeType = EditorFileTypes.getMimeType(url.getPath());
    // The diff test comes first, so it wins over the extension tests.
    if (DiffUrls.isDiffUrl(url)) {
      // A "diff:" location opens the comparison of the files it names.
      Application app = Application.getInstance();
      // The manager is null unless the application is the standalone one and has a workspace
      // controller.
      EditorManager manager = app instanceof StandaloneApplication
          && ((StandaloneApplication) app).getWorkspaceController() != null
          ? ((StandaloneApplication) app).getWorkspaceController().getEditorManager() : null;
      page = new DiffEditor((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this), manager, null, null,
          url, DiffUrls.parseDescriptor(url));
    } else if (url.getPath().toLowerCase().endsWith(".xml") || "text/ant".equals(mimeType)) {
      // XML documents and Ant build files open in the XML editor, which validates them.
      XmlEditor editor = new XmlEditor((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this),
          null, "text/ant".equals(mimeType) ? mimeType : "text/xml", url.toExternalForm(), null, null, null);
      // Validates as you type when the Document > Validation page says so, as the diff editors do.
      editor.setValidationAsYouTypeSecondsDelay(ro.dalvetec.exml.options.Options.getInstance().getIntegerProperty("validate.auto.delay"));
      editor.setUseValidationAsYouType(ro.dalvetec.exml.options.Options.getInstance().getBooleanProperty("validate.as.you.type"));
      editor.scheduleValidationTask();
      page = editor;
    } else if (url.getPath().toLowerCase().endsWith(".md")) {
      // Markdown documents open in the Markdown page, with its preview and review views.
      page = createTextPageEditor("text/markdown", "md", url,
          new java.io.InputStreamReader(url.openStream(), java.nio.charset.StandardCharsets.UTF_8));
    } else if (url.getPath().toLowerCase().endsWith(".js")) {
      // JavaScript files open in the JavaScript editor.
      JavaScriptEditor editor = new JavaScriptEditor(null, null, null);
      // The stream is closed once the whole content has been read into the editor as UTF-8 text.
      try (java.io.InputStream in = url.openStream()) {
        editor.setText(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
      }
      // The editor holds no location here, so the URL is kept as a client property under the URL
      // class key; getURLAt reads it back with the same key.
      editor.putClientProperty(URL.class, url);
      page = editor;
    } else {
      page = new PlainTextPage(url);
    }
    // The XML editor validates on its own; other pages of a known type are validated once here,
    // which reads the document a second time.
    if (!(page instanceof XmlEditor) && mimeType != null) {
      validate(url, mimeType);
    }
    return page;
  }

  /**
   * Validates a document with the scanner of its type and lists its problems in the Results view;
   * problems anchored by a JSON pointer are placed at the value it points to.
   *
   * @param url The document URL.
   * @param mimeType Its type.
   * @throws IOException If the document cannot be read.
   */
  private static void validate(URL url, String mimeType) throws IOException {
    String text;
    // The text is read once and reused for the scanner, the scan and the JSON model.
    try (java.io.InputStream in = url.openStream()) {
      text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
    // The factory may give no scanner for a type; then nothing is scanned and nothing is reported.
    ErrorScanner scanner = ErrorScannerFactory.createErrorScannerForType(mimeType,
        new NonCloseableStringReader(text), url, null, null);
    if (scanner != null && !scanner.isEmpty()) {
      ValidationResult result = scanner.scan(url.toExternalForm(), new NonCloseableStringReader(text), 0, -1);
      // A missing result or problem list becomes an empty list, which is still reported.
      List<DocumentPositionedInfo> problems = result != null && result.getProblems() != null
          ? result.getProblems() : new ArrayList<>();
      Object model = null;
      for (DocumentPositionedInfo problem : problems) {
        // Only problems without a line (0 or less) that are anchored by a JSON pointer are placed;
        // the others keep their positions.
        if (problem.getLine() <= 0 && problem.getAnchor() instanceof JSONPointerAnchor) {
          try {
            // The JSON model is built at most once, and only when a problem needs it.
            model = model != null ? model : JSONUtil.createJsonInstance(new JSONTokener(text), true);
          } catch (RuntimeException e) {
            // If the text does not parse, placing stops for the remaining problems, but every
            // problem is still reported with the position it had.
            break;
          }
          int[] bounds = JsonAnchors.locateInDocument(((JSONPointerAnchor) problem.getAnchor()).getJsonPointer(), model);
          if (bounds[0] != -1) {
            problem.setLine(bounds[0]);
            problem.setColumn(bounds[1]);
            problem.setEndLine(bounds[2]);
            problem.setEndColumn(bounds[3]);
          }
        }
      }
      Application.getInstance().updateProblemResults(I18nManager.getTranslator().getString("Errors"), problems,
          ProblemCategory.VALIDATION);
    }
  }

  /**
   * Creates the editor of a text page: the Markdown page for Markdown, a plain text page for the
   * other kinds.
   *
   * @param contentType The content type.
   * @param extension The file extension of the document kind.
   * @param url The document location, <code>null</code> for an untitled document.
   * @param reader The content.
   * @return The editor.
   * @throws IOException If the content cannot be read.
   */
  private ro.dalvetec.exml.editor.TextPageEditor createTextPageEditor(String contentType, String extension, URL url,
      java.io.Reader reader) throws IOException {
    ro.dalvetec.exml.editor.TextPageEditor editor = new ro.dalvetec.exml.editor.TextPageEditor(
        (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this), null, contentType, extension);
    // Only the extension "md" gets the Markdown page; every other kind gets an anonymous
    // validating text page.
    editor.setPage("md".equals(extension)
        ? new ro.dalvetec.exml.editor.eb.scroll.MarkdownEditorPage(editor, null, null)
        : new ro.dalvetec.exml.editor.validate.ValidatingTextPage(editor, null, null) {
          private static final long serialVersionUID = 1L;
        });
    // The reader is closed here even when loading fails, so callers hand over ownership of it.
    try (java.io.Reader r = reader) {
      editor.load(url, r);
    }
    // Only the modified status is acted on; the caret and document events are ignored.
    editor.getStatusModel().addStatusListener(new ro.dalvetec.exml.editor.status.EditorStatusListener() {
      @Override
      public void modifiedStatusChanged(int modifiedStatus) {
        // The tab is looked up by component, so an editor whose tab has closed is ignored.
        updateTabTitle(editor);
      }

      @Override
      public void caretPositionChanged(int caretLine, int caretColumn) {
      }

      @Override
      public void caretOffsetChanged(int caretOffset) {
      }

      @Override
      public void documentStatusChanged(int lastCaretOffset, String selectedText,
          ro.dalvetec.exml.editor.EditorStatus status, int caretLine, int caretColumn, int caretCount) {
      }
    });
    return editor;
  }

  /**
   * Opens a new untitled document in its own tab.
   *
   * @param extension The file extension of the document kind.
   * @param contentType The content type.
   * @param content The content.
   * @return The editor of the document.
   * @throws IOException If the content cannot be read.
   */
  public BaseEditor openNew(String extension, String contentType, String content) throws IOException {
    ro.dalvetec.exml.editor.TextPageEditor editor = createTextPageEditor(contentType, extension, null,
        new java.io.StringReader(content));
    // The name uses the open frame count; with a count of 3 and extension "md" the tab is titled
    // "Untitled3.md".
    editor.setTitle("Untitled" + BaseEditor.getOpenFrameCount() + "." + extension);
    addTab(editor.getTitle(), editor);
    setSelectedIndex(getTabCount() - 1);
    return editor;
  }

  /**
   * Shows the title of an editor, marked when modified, on its tab.
   *
   * @param editor The editor.
   */
  private void updateTabTitle(BaseEditor editor) {
    // Looked up by component, since an untitled editor has no location to search by.
    int index = indexOfComponent(editor);
    if (index != -1) {
      setTitleAt(index, editor.getTitle());
    }
  }

  /**
   * Reads the document of a tab again from its location.
   *
   * @param index The tab index.
   * @throws IOException If the document cannot be read.
   */
  public void reload(int index) throws IOException {
    // The URL is read from the current component before it is replaced, so this works for
    // placeholders and loaded pages alike; if createPage throws, the tab is unchanged.
    setComponentAt(index, createPage(getURLAt(index)));
    // Only the selected tab's viewers are on screen, so only then are they refreshed to the
    // rebuilt page.
    if (index == getSelectedIndex()) {
      updateViewers();
    }
  }

  /**
   * Unloads the document of a tab, leaving a placeholder that loads it again when the tab is
   * selected.
   *
   * @param index The tab index.
   */
  public void unload(int index) {
    // The page and any edits in it are dropped; the manager unloads only tabs that are not
    // modified.
    setComponentAt(index, new UnloadedPage(getURLAt(index)));
  }

  /**
   * @param index The tab index.
   * @return <code>true</code> if the tab holds a placeholder of an unloaded document.
   */
  public boolean isUnloaded(int index) {
    return getComponentAt(index) instanceof UnloadedPage;
  }

  /**
   * @param url A document URL.
   * @return The index of its tab, -1 if it is not open.
   */
  public int indexOf(URL url) {
    // A linear search over the tabs, comparing external forms as strings, so no host lookup is
    // made as URL.equals may do.
    for (int i = 0; i < getTabCount(); i++) {
      URL tabURL = getURLAt(i);
      if (tabURL != null && tabURL.toExternalForm().equals(url.toExternalForm())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * @param index A tab index.
   * @return The URL of the document in that tab, <code>null</code> if none.
   */
  public URL getURLAt(int index) {
    Component page = getComponentAt(index);
    // The kinds are tested in this order; a component of none of them gives null.
    if (page instanceof UnloadedPage) {
      return ((UnloadedPage) page).url;
    }
    if (page instanceof XmlEditor) {
      return ((XmlEditor) page).getEditorLocation();
    }
    if (page instanceof BaseEditor) {
      return ((BaseEditor) page).getEditorLocation();
    }
    if (page instanceof JavaScriptEditor) {
      return (URL) ((JavaScriptEditor) page).getClientProperty(URL.class);
    }
    return page instanceof PlainTextPage ? ((PlainTextPage) page).getURL() : null;
  }

  /**
   * @return The URL of the selected document, <code>null</code> if none is open.
   */
  public URL getSelectedURL() {
    // With no tab selected the index is -1, so the result is null.
    return getSelectedIndex() != -1 ? getURLAt(getSelectedIndex()) : null;
  }
}
