/*
 * Swing panel that shows two documents in a split pane, compares them and highlights the
 * differences. `loadFiles` picks plain or XML editors by content type, loads the sides and calls
 * `performComparison`. That method runs DiffPerformer on the editor texts, passes each difference
 * through `handleEntry` and paints one colored highlight per difference on both sides. Caret
 * listeners restart a one-shot 600 ms timer whenever a side's text differs from the last compared
 * text, so edits trigger a new comparison after a short pause. `currentIndex` and the differences
 * list drive navigation and `copyCurrentChange`, which edits one side and compares again.
 * Subclasses call `installFilesSource` once they are built.
 */
package ro.dalvetec.diff.ui.files;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;

import ro.dalvetec.diff.DiffType;
import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.performer.DiffPerformer;
import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.diff.ui.DiffEditorInterface;
import ro.dalvetec.diff.ui.SimpleDiffEditor;
import ro.dalvetec.diff.ui.panel.DiffEditorPanel;
import ro.dalvetec.exml.editor.DocumentSaveException;
import ro.dalvetec.exml.editor.EditorStatus;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.xml.xpath.XPathEditor;
import ro.dalvetec.xml.xpath.XPathPanel;

/**
 * A files comparison: the two (or, with an ancestor, three) documents side by side, their
 * differences highlighted, with the moves between differences and the copy of a difference from
 * one side to the other. The differences are found again after each edit.
 */
public abstract class ComparisonFilesBase extends JPanel implements DiffFilesPage {

  /**
   * The options key of the diff settings.
   */
  public static final String DIFF_INFO_KEY = "diff.info.v12";

  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * Default highlight color for each difference type; difference types without a case of their own
   * in `paintHighlights` use `changedColor`.
   */
  private Color insertedColor = new Color(210, 255, 210);
  private Color deletedColor = new Color(255, 215, 215);
  private Color changedColor = new Color(255, 240, 190);
  private Color incomingColor = new Color(205, 225, 255);
  private Color outgoingColor = new Color(210, 255, 210);
  private Color conflictColor = new Color(255, 190, 190);

  /**
   * The owner frame, may be <code>null</code>.
   */
  protected final Frame owner;
  protected final DiffType diffType;
  /**
   * <code>true</code> for text editors (no Author page).
   */
  protected final boolean textMode;
  /**
   * The left and right editors: plain ones, and XML ones for XML documents.
   */
  private final DiffEditorPanel editorPanel;
  /**
   * Replaced by `useEditors` when the panel switches between plain and XML editors.
   */
  private DiffEditorInterface leftEditor;
  private DiffEditorInterface rightEditor;
  /**
   * The editors already told to report their caret moves.
   */
  private final Set<DiffEditorInterface> listenedEditors = Collections.newSetFromMap(new IdentityHashMap<>());
  private final DiffEditorInterface ancestorEditor;
  private final JSplitPane split;
  private DiffFilesSource filesSource;
  private final XPathEditor xPathEditor;
  private XPathPanel xPathPanel;
  /**
   * The differences found by the last comparison.
   */
  private final List<DiffEntry> differences = new ArrayList<>();
  /**
   * Index into `differences` of the difference in focus; -1 when there is none.
   */
  private int currentIndex = -1;
  private boolean ignoreWhitespaces;
  private boolean comparisonOnly = true;
  private boolean leftEditable = true;
  private boolean rightEditable = true;
  private boolean showAncestor;
  private boolean leftEditorActive = true;
  private String leftTitle;
  private String rightTitle;
  private URL leftUrl;
  private URL rightUrl;
  private URL ancestorUrl;
  /**
   * Description of the last shown status, kept for `getComparisonStatus`.
   */
  private String comparisonStatus = "";
  /**
   * The texts of the last comparison.
   */
  private String comparedLeft = "";
  /**
   * Compared with the current editor text to tell a real edit from a plain caret move.
   */
  private String comparedRight = "";
  /**
   * Compares again a moment after the last edit.
   */
  private final Timer recompareTimer;

  /**
   * Constructor.
   *
   * @param owner The owner frame, may be <code>null</code>.
   * @param diffType The kind of comparison.
   * @param textMode <code>true</code> to compare in text editors.
   */
  protected ComparisonFilesBase(Frame owner, DiffType diffType, boolean textMode) {
    super(new BorderLayout());
    this.owner = owner;
    this.diffType = diffType;
    this.textMode = textMode;
    editorPanel = new DiffEditorPanel(owner);
    ancestorEditor = new SimpleDiffEditor(false, null);
    split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, editorPanel.getLeftPanel(), editorPanel.getRightPanel());
    split.setResizeWeight(0.5);
    add(split, BorderLayout.CENTER);
    // One-shot timer: each `restart` delays the comparison again, so typing compares only 600 ms
    // after the last change.
    recompareTimer = new Timer(600, e -> performComparison());
    recompareTimer.setRepeats(false);
    // Sets up the plain editors before anything else in the constructor uses `leftEditor` or
    // `rightEditor`.
    useEditors(true);
    xPathEditor = createXPathEditor();
    if (xPathEditor != null) {
      // The XPath panel runs a comparison with the changed XPath through `performComparison`.
      xPathPanel = new XPathPanel(messages.getString("XPath") + ":", xPathEditor, this::performComparison);
      add(xPathPanel, BorderLayout.SOUTH);
    }
  }

  /**
   * Shows the plain editors or the XML ones; each editor is set up the first time it is shown.
   *
   * @param simple <code>true</code> for the plain editors.
   */
  private void useEditors(boolean simple) {
    // The null check makes the first call always set up the editors; later calls do nothing when
    // the requested mode is already shown.
    if (leftEditor != null && editorPanel.isSimpleMode() == simple) {
      return;
    }
    editorPanel.setSimpleMode(simple);
    leftEditor = editorPanel.getLeftEditor();
    rightEditor = editorPanel.getRightEditor();
    // An edit moves the caret; a side whose text changed since the last comparison is compared
    // again a moment later.
    if (listenedEditors.add(leftEditor)) {
      leftEditor.addCaretListener(e -> {
        // A caret move also records which side was used last, for `getActiveEditor` and
        // `editorActivated`.
        setLeftEditorActive(true);
        textMayHaveChanged();
      });
      configureEditor(leftEditor, false);
    }
    if (listenedEditors.add(rightEditor)) {
      rightEditor.addCaretListener(e -> {
        setLeftEditorActive(false);
        textMayHaveChanged();
      });
      configureEditor(rightEditor, false);
    }
    // The stored editable flags are applied again, because the editors of the other mode may have
    // been created with different settings.
    leftEditor.setEditable(leftEditable);
    rightEditor.setEditable(rightEditable);
  }

  /**
   * Adds the bar of the compared files; called once the subclass is built.
   */
  protected void installFilesSource() {
    filesSource = createFilesSource();
    // Until this runs, `updateSource` and `showStatus` skip the bar.
    if (filesSource != null) {
      add(filesSource, BorderLayout.NORTH);
    }
  }

  /**
   * @return The bar showing the compared files and the status, or <code>null</code> for none.
   */
  public DiffFilesSource createFilesSource() {
    return new DiffFilesSource();
  }

  /**
   * @return The bar showing the compared files, or <code>null</code>.
   */
  public DiffFilesSource getFilesSource() {
    return filesSource;
  }

  /**
   * Sets up an editor before it is shown.
   *
   * @param editor The editor.
   * @param showInDifferentTabs <code>true</code> when the pages of the editor are shown in tabs.
   */
  protected void configureEditor(DiffEditorInterface editor, boolean showInDifferentTabs) {
    editor.setLineWrap(false);
  }

  /**
   * @return The field of the XPath of the ignored nodes, or <code>null</code> for none.
   */
  public XPathEditor createXPathEditor() {
    return new XPathEditor();
  }

  @Override
  public XPathPanel getXPathPanel() {
    return xPathPanel;
  }

  @Override
  public String getDiffOptionsPropertyKey() {
    // Both key getters return the same key, which `getDiffInfo` uses to read the stored settings.
    return DIFF_INFO_KEY;
  }

  /**
   * @return The options key of the diff settings.
   */
  public String getDiffInfoKey() {
    return DIFF_INFO_KEY;
  }

  @Override
  public void setIgnoreWhitespaces(boolean ignore) {
    this.ignoreWhitespaces = ignore;
  }

  public DiffEditorInterface getLeftEditor() {
    return leftEditor;
  }

  public DiffEditorInterface getRightEditor() {
    return rightEditor;
  }

  public DiffEditorInterface getAncestorEditor() {
    return ancestorEditor;
  }

  /**
   * @return The editor last focused.
   */
  public DiffEditorInterface getActiveEditor() {
    return leftEditorActive ? leftEditor : rightEditor;
  }

  public boolean isLeftEditorActive() {
    return leftEditorActive;
  }

  /**
   * @param isLeftEditorActive <code>true</code> when the left editor is focused.
   */
  protected void setLeftEditorActive(boolean isLeftEditorActive) {
    this.leftEditorActive = isLeftEditorActive;
  }

  public boolean isLeftEditorVisible() {
    return leftEditor.getHostComponent().isShowing();
  }

  public boolean isRightEditorVisible() {
    return rightEditor.getHostComponent().isShowing();
  }

  /**
   * @return <code>true</code> when the documents are compared as Author pages.
   */
  public boolean isAuthorMode() {
    return !textMode;
  }

  /**
   * @return <code>true</code> when an ancestor document is loaded.
   */
  public boolean isThreeWay() {
    // `ancestorUrl` is set only after a successful load, so a failed load keeps the previous
    // answer.
    return ancestorUrl != null;
  }

  public boolean isShowAncestor() {
    return showAncestor;
  }

  /**
   * @param show <code>true</code> to show the ancestor instead of the right document.
   */
  public void setShowAncestor(boolean show) {
    this.showAncestor = show;
    // The right document is not unloaded; it is only taken out of the split pane while the
    // ancestor is shown.
    split.setRightComponent(show ? ancestorEditor.getHostComponent() : editorPanel.getRightPanel());
  }

  public void setTitles(String leftTitle, String rightTitle) {
    this.leftTitle = leftTitle;
    this.rightTitle = rightTitle;
    updateSource();
  }

  /**
   * Same as {@link #setTitles(String, String)}.
   */
  public void setLabels(String leftTitle, String rightTitle) {
    setTitles(leftTitle, rightTitle);
  }

  /**
   * @param left The location the results found in the left side name (the comparison location with
   *          its side), <code>null</code> for the real location.
   * @param right The same, for the right side.
   */
  public void setSideLocations(String left, String right) {
    // Kept by the editor panel for the plain and the XML editors alike.
    editorPanel.setSystemIds(left, right);
  }

  private void updateSource() {
    if (filesSource != null) {
      filesSource.setFiles(leftTitle, leftUrl, rightTitle, rightUrl);
    }
  }

  /**
   * @param comparisonOnly <code>true</code> to offer no copy of differences.
   */
  public void setComparisonOnly(boolean comparisonOnly) {
    this.comparisonOnly = comparisonOnly;
  }

  public boolean isComparisonOnly() {
    return comparisonOnly;
  }

  public void setLeftEditable(boolean editable) {
    leftEditable = editable;
    leftEditor.setEditable(editable);
  }

  public void setRightEditable(boolean editable) {
    rightEditable = editable;
    rightEditor.setEditable(editable);
  }

  public boolean isLeftEditable() {
    return leftEditable;
  }

  public boolean isRightEditable() {
    return rightEditable;
  }

  /**
   * Loads the documents and compares them; <code>null</code> locations empty the sides. A result
   * location makes the merged left side be saved there; an ancestor makes the comparison 3-way
   * (the right side is then read-only).
   *
   * @param left The left document.
   * @param right The right document.
   * @param result Where the left side is saved, may be <code>null</code>.
   * @param ancestor The common ancestor, may be <code>null</code>.
   */
  public void setDocuments(URL left, URL right, URL result, URL ancestor) {
    loadFiles(left, right, ancestor, null);
    // Applied after loading and comparing, so the left editor's location becomes the result while
    // its text stays the loaded left document.
    if (result != null) {
      leftEditor.setLoadedURL(result);
    }
  }

  /**
   * Loads the documents and compares them.
   *
   * @param left The left document, <code>null</code> to empty the side.
   * @param right The right document, <code>null</code> to empty the side.
   * @param ancestor The common ancestor, may be <code>null</code>.
   * @param directory The directory the documents come from, may be <code>null</code>.
   */
  public void loadFiles(URL left, URL right, URL ancestor, URL directory) {
    // Old highlights are removed before the editors may be switched or reloaded.
    clearDifferences();
    if (left != null || right != null) {
      // XML documents are compared in the XML editors, the others in the plain ones.
      useEditors(!"text/xml".equals(contentType(left != null ? left : right, "")));
    }
    try {
      load(leftEditor, left);
      load(rightEditor, right);
      load(ancestorEditor, ancestor);
    } catch (IOException e) {
      // The sides loaded before the failure are not compared.
      recompareTimer.stop();
      showStatus(new EditorStatus(messages.getString("Error") + ": " + e.getMessage(), true, 2));
      return;
    }
    leftUrl = left;
    rightUrl = right;
    ancestorUrl = ancestor;
    if (ancestor != null) {
      // In a 3-way comparison the right side cannot be edited, so changes can only be copied onto
      // the left side.
      setRightEditable(false);
    }
    updateSource();
    filesChanged(false);
    performComparison();
  }

  private static void load(DiffEditorInterface editor, URL url) throws IOException {
    if (url == null) {
      // A null location loads an empty untitled document, so the side compares as empty text.
      editor.newUntitledDocument();
    } else {
      editor.open(url, false);
    }
  }

  /**
   * Called after other files were loaded.
   *
   * @param isParentFolder <code>true</code> when a whole folder changed.
   */
  public void filesChanged(boolean isParentFolder) {
  }

  /**
   * Shows the status of the comparison.
   *
   * @param status The status.
   */
  public void showStatus(EditorStatus status) {
    comparisonStatus = status.getDescription();
    if (filesSource != null) {
      filesSource.updateStatus(status);
    }
  }

  /**
   * @return The status of the last comparison ("3 differences"...).
   */
  public String getComparisonStatus() {
    return comparisonStatus;
  }

  private void textMayHaveChanged() {
    // A caret move without an edit leaves both texts equal to the compared ones and starts no
    // comparison.
    if (!leftEditor.getText().equals(comparedLeft) || !rightEditor.getText().equals(comparedRight)) {
      recompareTimer.restart();
    }
  }

  /**
   * @return The diff settings: the ones in the options, with the whitespace and XPath choices of
   *         the page.
   */
  protected DiffInfo getDiffInfo() {
    Object stored = Options.getInstance().getObjectProperty(getDiffOptionsPropertyKey());
    // The stored settings are cloned, so the page's own choices below never change the stored
    // options.
    DiffInfo info = stored instanceof DiffInfo ? (DiffInfo) ((DiffInfo) stored).clone() : new DiffInfo();
    // The page can only add whitespace ignoring; it cannot turn off a stored setting.
    info.ignoreWhitespaces = info.ignoreWhitespaces || ignoreWhitespaces;
    // A non-empty XPath in the panel turns on node ignoring by that XPath.
    if (xPathPanel != null && !xPathPanel.getXPath().isEmpty()) {
      info.ignoreNodesByXPath = true;
      info.defaultXPath = xPathPanel.getXPath();
    }
    return info;
  }

  /**
   * Compares the two sides and shows their differences.
   */
  public void performComparison() {
    // Stopping the timer keeps a pending delayed comparison from running again right after this
    // one.
    recompareTimer.stop();
    clearDifferences();
    DiffOptions options = getDiffInfo().getAsDiffOptions(true);
    // Taken from the left location, then the right one; the left text is used only when there is
    // no location.
    String contentType = contentType(leftUrl != null ? leftUrl : rightUrl, leftEditor.getText());
    leftEditor.setContentType(contentType);
    rightEditor.setContentType(contentType);
    List<Difference> found;
    // The texts are recorded before comparing, so even after a failed comparison an edit is needed
    // to trigger the next one.
    comparedLeft = leftEditor.getText();
    comparedRight = rightEditor.getText();
    try {
      // With an ancestor, the differences are marked by the sides that changed them.
      found = isThreeWay()
          ? new DiffPerformer().performDiff(new StringReader(comparedLeft), new StringReader(comparedRight),
              new StringReader(ancestorEditor.getText()), null, null, null, contentType, options, null)
          : new DiffPerformer().performDiff(new StringReader(comparedLeft),
              new StringReader(comparedRight), null, null, contentType, options, null);
    } catch (DiffException | IOException e) {
      // On failure the differences stay cleared and no highlights are shown.
      showStatus(new EditorStatus(messages.getString("Error") + ": " + e.getMessage(), true, 2));
      return;
    }
    for (Difference d : found) {
      handleEntry((DiffEntry) d);
    }
    // Focus starts on the first difference, or none when the files match.
    currentIndex = differences.isEmpty() ? -1 : 0;
    paintHighlights();
    showStatus(new EditorStatus(differences.isEmpty() ? messages.getString("Files_are_identical")
        : differences.size() + " " + messages.getString("Differences"), true, 0));
  }

  /**
   * Takes a difference found by the comparison.
   *
   * @param entry The difference.
   */
  protected void handleEntry(DiffEntry entry) {
    // Subclasses may override this to filter or adjust the differences before they are stored.
    differences.add(entry);
  }

  /**
   * @return The differences of the last comparison.
   */
  public List<DiffEntry> getDifferences() {
    // The live list is returned; it is cleared and refilled by every comparison.
    return differences;
  }

  /**
   * @return The index of the difference in focus, -1 for none.
   */
  public int getCurrentDifferenceIndex() {
    return currentIndex;
  }

  /**
   * Forgets the differences and their highlights.
   */
  public void clearDifferences() {
    differences.clear();
    currentIndex = -1;
    leftEditor.removeAllHighlights();
    rightEditor.removeAllHighlights();
  }

  private void paintHighlights() {
    leftEditor.removeAllHighlights();
    rightEditor.removeAllHighlights();
    for (int i = 0; i < differences.size(); i++) {
      DiffEntry e = differences.get(i);
      Color color;
      switch (e.getType()) {
        case INSERTED:
          color = insertedColor;
          break;
        case DELETED:
          color = deletedColor;
          break;
        case INCOMING:
          color = incomingColor;
          break;
        case OUTGOING:
          color = outgoingColor;
          break;
        case CONFLICT:
          color = conflictColor;
          break;
        default:
          color = changedColor;
      }
      // The same highlight info is used on both sides; only the difference in focus is flagged as
      // current.
      DiffHighlightInfo info = new DiffHighlightInfo(color, i == currentIndex, false);
      try {
        leftEditor.addHighlight(e.getLeftIntervalStart(), e.getLeftIntervalEnd(), info);
        rightEditor.addHighlight(e.getRightIntervalStart(), e.getRightIntervalEnd(), info);
      } catch (BadLocationException ex) {
        // A difference outside the text, after an edit: painted with the next comparison.
      }
    }
  }

  /**
   * Moves the focus to a difference and shows it on both sides.
   *
   * @param index The index of the difference.
   */
  public void selectDifference(int index) {
    // Out-of-range indexes are ignored, so the next/previous moves stop at the ends and do nothing
    // when there are no differences.
    if (index < 0 || index >= differences.size()) {
      return;
    }
    currentIndex = index;
    paintHighlights();
    DiffEntry e = differences.get(index);
    leftEditor.setCaretPosition(e.getLeftIntervalStart());
    rightEditor.setCaretPosition(e.getRightIntervalStart());
  }

  public void goToNextDifference() {
    selectDifference(currentIndex + 1);
  }

  public void goToPreviousDifference() {
    selectDifference(currentIndex - 1);
  }

  public void goToFirstDifference() {
    selectDifference(0);
  }

  public void goToLastDifference() {
    selectDifference(differences.size() - 1);
  }

  /**
   * Copies the difference in focus from one side to the other and compares again.
   *
   * @param leftToRight <code>true</code> to copy the left content over the right one.
   * @return <code>true</code> if a change was copied.
   */
  public boolean copyCurrentChange(boolean leftToRight) {
    // Fails when there is no difference in focus or the side receiving the copy is read-only.
    if (currentIndex < 0 || (leftToRight ? !rightEditable : !leftEditable)) {
      return false;
    }
    DiffEntry e = differences.get(currentIndex);
    DiffEditorInterface from = leftToRight ? leftEditor : rightEditor;
    DiffEditorInterface to = leftToRight ? rightEditor : leftEditor;
    int fs = leftToRight ? e.getLeftIntervalStart() : e.getRightIntervalStart();
    int fe = leftToRight ? e.getLeftIntervalEnd() : e.getRightIntervalEnd();
    int ts = leftToRight ? e.getRightIntervalStart() : e.getLeftIntervalStart();
    int te = leftToRight ? e.getRightIntervalEnd() : e.getLeftIntervalEnd();
    try {
      String text = from.getText(fs, fe);
      // Removal and insertion form one undoable edit, so one undo restores the target. For
      // example, copying left "hello" at [10,15) over right "hi" at [10,12) removes 2 characters
      // at 10 and inserts "hello" there.
      to.beginCompoundUndoableEdit();
      try {
        to.removeText(ts, te - ts);
        to.insertString(ts, text);
      } finally {
        to.endCompoundUndoableEdit();
      }
    } catch (BadLocationException ex) {
      return false;
    }
    int index = currentIndex;
    performComparison();
    // Focus stays on the same index when possible; if fewer differences remain it moves to the
    // last one, and with none left nothing is selected.
    selectDifference(Math.min(index, differences.size() - 1));
    return true;
  }

  /**
   * Saves the modified editable sides.
   *
   * @return <code>true</code> if every modified side was saved.
   */
  public boolean saveModifiedEditors() {
    boolean ok = true;
    for (DiffEditorInterface editor : new DiffEditorInterface[] {leftEditor, rightEditor}) {
      // Read-only sides are never saved, even when modified.
      if (editor.isModified() && editor.isEditable()) {
        try {
          editor.saveDocument();
        } catch (DocumentSaveException | IOException e) {
          ok = false;
          // Each failed save shows its own error; the other side is still tried.
          JOptionPane.showMessageDialog(this, e.getMessage(), messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    return ok;
  }

  /**
   * The panel gets the focus of its window.
   */
  public void editorActivated() {
    getActiveEditor().getHostComponent().requestFocusInWindow();
  }

  /**
   * The panel loses the focus of its window.
   */
  public void editorDeactivated() {
    // A pending comparison is dropped while the panel is inactive.
    recompareTimer.stop();
  }

  /**
   * Releases the panel: no comparison runs any more.
   */
  public void tearDown() {
    recompareTimer.stop();
    clearDifferences();
  }

  /**
   * @return The content type of a document, from its location or, without one, from its text.
   */
  static String contentType(URL url, String text) {
    // The location decides first. For example, "Doc.XML" is lowercased to "doc.xml" and gives
    // "text/xml", and "page.htm" gives "text/html".
    String path = url != null ? url.getPath().toLowerCase() : "";
    if (path.matches(".*\\.(xml|xsl|xslt|xsd|dita|ditamap|xhtml|svg|rng|sch|wsdl|xpr|fo)$")) {
      return "text/xml";
    }
    if (path.endsWith(".html") || path.endsWith(".htm")) {
      return "text/html";
    }
    // The text is checked only without a location: no location and text starting with "<" after
    // trimming counts as XML.
    if (path.isEmpty() && text.trim().startsWith("<")) {
      return "text/xml";
    }
    return "text/plain";
  }

  // Options forwarded by the preferences.

  public void setDiffColors(Color insertedText, Color deletedText, Color movedText) {
    // A null color keeps the current one; `movedText` sets the color of difference types without
    // their own color.
    if (insertedText != null) {
      insertedColor = insertedText;
    }
    if (deletedText != null) {
      deletedColor = deletedText;
    }
    if (movedText != null) {
      changedColor = movedText;
    }
    paintHighlights();
  }

  public void setLineNumbersVisible(boolean visible) {
    leftEditor.setUseLineNumbers(visible);
    rightEditor.setUseLineNumbers(visible);
  }

  public void setOverviewVisible(boolean visible) {
    // No overview ruler is shown beside the plain editors.
  }

  public void setFontSize(int fontSize) {
    // Only the size is configurable; the font is always plain monospaced.
    Font font = new Font(Font.MONOSPACED, Font.PLAIN, fontSize);
    setTextFont(font);
  }

  /**
   * @param font The font of both editors.
   */
  public void setTextFont(Font font) {
    leftEditor.setFont(font, null);
    rightEditor.setFont(font, null);
    // Unlike the other appearance setters, the font is also applied to the ancestor editor.
    ancestorEditor.setFont(font, null);
  }

  public void setSelectionColor(Color selectionColor) {
    leftEditor.setSelectionColor(selectionColor);
    rightEditor.setSelectionColor(selectionColor);
  }

  public void setRetainedBackground(Color retainedBackground) {
    // Retained content is not marked by the plain editors.
  }

  public void setCurrentLineBackground(Color currentLineBackground) {
    // The plain editors do not mark the current line.
  }

  public void setHighlightBackground(Color highlightBackgroundColor) {
    if (highlightBackgroundColor != null) {
      // Same color as the `movedText` of `setDiffColors`; a null color is ignored.
      changedColor = highlightBackgroundColor;
      paintHighlights();
    }
  }

  public void setTextBackground(Color backgroundColor) {
    leftEditor.setBackground(backgroundColor, null);
    rightEditor.setBackground(backgroundColor, null);
  }

  public void setTextForeground(Color foregroundColor) {
    leftEditor.getHostComponent().setForeground(foregroundColor);
    rightEditor.getHostComponent().setForeground(foregroundColor);
  }

  public void setUnderlineLinks(boolean underlineLinks) {
    // The plain editors show no links.
  }

  public void setShowHyperlinks(boolean showHyperlinks) {
    // The plain editors show no links.
  }

  public void setTabWidth(int tabWidth) {
    leftEditor.setTabSize(tabWidth);
    rightEditor.setTabSize(tabWidth);
  }

  public void setConvertTabs(boolean convertTabs) {
    leftEditor.setUseSpacesInsteadTab(convertTabs);
    rightEditor.setUseSpacesInsteadTab(convertTabs);
  }

  public void setHorizontalScrollbarPolicy(int horizontalScrollbarPolicy) {
    leftEditor.getEditorPageScrollPane().setHorizontalScrollBarPolicy(horizontalScrollbarPolicy);
    rightEditor.getEditorPageScrollPane().setHorizontalScrollBarPolicy(horizontalScrollbarPolicy);
  }

  /**
   * Applies the appearance options again.
   */
  public void updateAppearance() {
    paintHighlights();
    repaint();
  }
}
