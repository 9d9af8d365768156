package ro.dalvetec.exml.editor.compare;

import java.awt.Frame;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.contentcompletion.xml.CompletionHandler;
import ro.dalvetec.diff.DiffType;
import ro.dalvetec.diff.ui.DiffEditorInterface;
import ro.dalvetec.diff.ui.DiffFileForwarder;
import ro.dalvetec.diff.ui.DiffOptionsApplier;
import ro.dalvetec.diff.ui.FocusableView;
import ro.dalvetec.diff.ui.files.ComparisonFilesView;
import ro.dalvetec.diff.ui.files.DiffFilesSource;
import ro.dalvetec.exml.ComparisonInitializer;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.DocumentSaveException;
import ro.dalvetec.exml.editor.EditorInstance;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorManagerAdapter;
import ro.dalvetec.exml.editor.EditorManagerListener;
import ro.dalvetec.exml.editor.EditorPage2;
import ro.dalvetec.exml.editor.EditorStatus;
import ro.dalvetec.exml.editor.ErrorHandler2;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.editor.status.EditorStatusAdapter;
import ro.dalvetec.exml.editor.validate.ValidationException2;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.marks.MarkerManager;
import ro.dalvetec.ui.marks.MarkerSet;

/**
 * Diff tabbed editor.
 */
public class DiffEditor extends BaseEditor implements FocusableView {

  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(DiffEditor.class.getName());
  /**
   * The diff panel.
   */
  private final ComparisonFilesView diffPanel;

  /**
   * The Compare page.
   */
  private ComparePage comparePage;

  /**
   * Descriptor of the comparison loaded in the tab.
   */
  private CompareFilesDescriptor descriptor;

  /**
   * True if the automatic validation is enabled.
   */
  private boolean validateAsYouType = Options.getInstance().getBooleanProperty("validate.as.you.type");

  /**
   * Indicates which side of the editor panel is active: {@code true} for the left side, {@code false} for the right
   * side, or {@code null} if neither is active.
   */
  private Boolean leftSideActive;

  /**
   * True if the documents of the diff panes were already saved.
   */
  private boolean documentsSaved;

  /**
   * Listener for editor manager events.
   */
  private final EditorManagerListener editorListener = new EditorManagerAdapter() {
    @Override
    public void editorSelected(BaseEditor activeEditor) {
      // Selecting this tab first flushes a save requested earlier by askForSave (a save and
      // reload), then activates the panel. Selecting any other tab deactivates it.
      if (activeEditor == DiffEditor.this) {
        saveIfPending();
        diffPanel.editorActivated();
      } else {
        diffPanel.editorDeactivated();
      }
    }
  };
  /**
   * Diff editors whose status changes are already forwarded to this editor.
   */
  private final Set<DiffEditorInterface> registeredEditors = Collections.newSetFromMap(new IdentityHashMap<>());

  /**
   * Creates a new instance of the diff editor.
   *
   * @param pluginWorkspace The parent frame.
   * @param editorManager Editor manager.
   * @param markerSet Marker set.
   * @param markerManager The marker manager.
   * @param editorLocation Location of the editor.
   * @param filesDescriptor Files descriptor.
   */
  public DiffEditor(
      Frame pluginWorkspace,
      EditorManager editorManager,
      MarkerSet markerSet,
      MarkerManager markerManager,
      URL editorLocation,
      CompareFilesDescriptor filesDescriptor) {
    // The content type given here is only a starting value. getContentType later prefers the left
    // side's type.
    super(pluginWorkspace, editorManager, "text/plain", markerSet, markerManager);
    descriptor = filesDescriptor;

    final boolean authorMode = DiffOptionsApplier.isFileComparisonInAuthorMode();
    diffPanel = new ComparisonFilesView(pluginWorkspace, DiffType.COMPARE, !authorMode) {

      @Override
      public void loadFiles(URL startLeftFileUrl, URL startRightFileUrl, URL startAncestorFileUrl,
          URL directoryPath) {
        // refreshDiffState only subscribes side editors it has not seen before, so calling it
        // after every load does not duplicate listeners.
        super.loadFiles(startLeftFileUrl, startRightFileUrl, startAncestorFileUrl, directoryPath);
        refreshDiffState();
      }

      @Override
      public void filesChanged(boolean isParentFolder) {
        super.filesChanged(isParentFolder);
        // Rebuilds the descriptor and the tab location from the files the panel now shows.
        updateDescriptorFromPanel();
      }

      @Override
      public DiffFilesSource getFilesSource() {
        return null;
      }

      @Override
      protected void setLeftEditorActive(boolean isLeftEditorActive) {
        // The flag starts as null, so the first call always counts as a change and fires the page
        // and status refresh.
        final boolean changed = leftSideActive == null || leftSideActive.booleanValue() != isLeftEditorActive;
        super.setLeftEditorActive(isLeftEditorActive);
        if (changed) {
          leftSideActive = isLeftEditorActive;
          firePageContentSwitched();
          // Lets the shared status bar pick up the newly active side's caret at once, without
          // waiting for its next event.
          getActiveDiffEditor().getStatusModel().refresh();
        }
      }

      @Override
      public void showStatus(EditorStatus newStatus) {
        setStatus(newStatus);
      }
    };
    new ComparisonInitializer(new DiffFileForwarder(this.diffPanel), false).initialize();

    // At this point the tab location is not set yet, so the panel receives null side locations.
    // setLoadedURL below pushes the real ones.
    refreshDiffState();
    // The editor manager may be null, and every use of it in this class is guarded.
    if (editorManager != null) {
      editorManager.addEditorManagerListener(editorListener);
    }

    initFrame();
    setLoadedURL(editorLocation);

    // Loading is deferred to the UI queue, so the panel is still empty when the constructor
    // returns.
    loadDescriptor(filesDescriptor);
  }

  /**
   * Applies the diff options on the diff panel.
   */
  private void resetDiffPanel() {
    DiffOptionsApplier.applyDiffOptions(diffPanel);
  }

  /**
   * Syncs the descriptor and the editor location with the files reported by the panel, then refreshes the tab title
   * and the active page.
   */
  private void updateDescriptorFromPanel() {
    // diffPanel is assigned only after the view's constructor returns, so a callback made during
    // that construction sees null here.
    if (diffPanel == null) {
      return;
    }
    refreshDiffState();
    // Labels and ancestor visibility are kept from the current descriptor. Only the URLs come from
    // the panel, and new, unsaved sides contribute null.
    final CompareFilesDescriptor newDescriptor = new CompareFilesDescriptor(
        descriptor.getLeftLabel(),
        getLocationOrNull(diffPanel.getLeftEditor()),
        descriptor.getRightLabel(),
        getLocationOrNull(diffPanel.getRightEditor()),
        getLocationOrNull(diffPanel.getAncestorEditor()),
        descriptor.isShowAncestor());
    // Labels are not compared, so only a change of file rebuilds the tab location.
    if (!newDescriptor.hasSameUrls(descriptor)) {
      descriptor = newDescriptor;
      // Captured before setLoadedURL so the relocation event can report the previous location.
      final URL oldUrl = getEditorLocation();
      try {
        setLoadedURL(DiffUrls.buildDiffUrl(descriptor));
      } catch (final MalformedURLException e) {
        // On failure the location stays unchanged, so old and new compare equal and no relocation
        // is fired.
        LOGGER.error(e.getMessage(), e);
      }
      final URL newUrl = getEditorLocation();
      // Relocation is reported only when both locations exist and their external forms differ.
      if (editorManager != null && oldUrl != null && newUrl != null
          && !oldUrl.toExternalForm().equals(newUrl.toExternalForm())) {
        editorManager.fireEditorRelocated(new EditorInstance(this), oldUrl);
      }
    }
    // Title and page refresh run even when the URLs are unchanged, so modified markers stay
    // current.
    refreshTitle();
    firePageContentSwitched();
  }

  /**
   * Keeps the diff panel in sync with the editor state: it subscribes to the per-side status changes, pushes the
   * per-side locations into the panel and refreshes the automatic validation.
   */
  private void refreshDiffState() {
    registerStatusListener(diffPanel.getLeftEditor());
    registerStatusListener(diffPanel.getRightEditor());
    updateEditorLocations();
    refreshValidation();
  }

  /**
   * Pushes the per-side locations (the tab location with the side parameter added) to the diff panel.
   */
  private void updateEditorLocations() {
    final URL editorLocation = getEditorLocation();
    // Each side gets the tab location plus a side parameter, e.g.
    // "diff:?left=...&showAncestor=false&side=left". With no tab location, both sides get null.
    diffPanel.setSideLocations(
        editorLocation != null ? DiffUrls.addSideParameter(editorLocation, true) : null,
        editorLocation != null ? DiffUrls.addSideParameter(editorLocation, false) : null);
  }

  /**
   * Forwards the given diff editor's status changes to the tabbed frame, once per editor.
   *
   * @param diffEditor The diff editor whose statuses are forwarded.
   */
  private void registerStatusListener(final DiffEditorInterface diffEditor) {
    // The set compares by identity, so each editor instance gets exactly one status listener,
    // whatever its equals does.
    if (registeredEditors.add(diffEditor)) {
      diffEditor.getStatusModel().addListener(new DiffStatusListener(diffEditor), false);
    }
  }

  /**
   * Applies the current {@code validateAsYouType} setting on both diff editors, only enabling it for the editable
   * sides.
   */
  private void refreshValidation() {
    applyAutomaticValidation(diffPanel.getLeftEditor(), diffPanel.isLeftEditable());
    applyAutomaticValidation(diffPanel.getRightEditor(), diffPanel.isRightEditable());
  }

  /**
   * Sets the background automatic-validation manager on one diff editor per the global setting and its editability.
   *
   * @param diffEditor The diff editor.
   * @param editable   Whether the side is editable and thus eligible for validation as you type.
   */
  private void applyAutomaticValidation(final DiffEditorInterface diffEditor, final boolean editable) {
    if (diffEditor != null) {
      // A side gets the manager only when the setting is on, the side is editable and an editor
      // manager exists. Otherwise it gets null.
      diffEditor.setAutomaticValidation(validateAsYouType && editable && editorManager != null
          ? editorManager.getAutomaticallyValidationManager() : null);
    }
  }

  /**
   * Checks if the given object is one of the editors of the diff panel.
   */
  public boolean isPanelDocument(Object document) {
    // Matches by identity against the three panel editors, the ancestor included. A null panel or
    // document never matches.
    return diffPanel != null && document != null
        && (diffPanel.getLeftEditor() == document || diffPanel.getRightEditor() == document
            || diffPanel.getAncestorEditor() == document);
  }

  /**
   * Updates modified status and tab title.
   */
  private void updateModifiedStatus() {
    // 1 marks a modified comparison, 0 an unmodified one.
    setModifiedStatus(isModified() ? 1 : 0);
    // Updates the title to display changed document
    refreshTitle();
  }

  /**
   * Extracts the location of the diff view side.
   */
  private static URL getLocationOrNull(final DiffEditorInterface diffEditor) {
    // New documents have no location yet and are recorded as null in the descriptor.
    return diffEditor.isNewDocument() ? null : diffEditor.getEditorLocation();
  }

  /**
   * Refreshes the tab title.
   */
  private void refreshTitle() {
    setTitle(getTitle());
  }

  /**
   * Loads a new editor input.
   * The editor resets to its normal state and then loads with the corresponding inputs
   *
   * @param newDescriptor Editor input for the editor.
   */
  public void loadDescriptor(final CompareFilesDescriptor newDescriptor) {
    // The descriptor is replaced at once, while the panel is reset and reloaded later on the UI
    // queue.
    descriptor = newDescriptor;
    UiUtil.invokeLater(
        new Runnable() {
          @Override
          public void run() {
            resetDiffPanel();
            diffPanel.setLabels(
                newDescriptor.getLeftLabel(),
                newDescriptor.getRightLabel());
            diffPanel.setShowAncestor(newDescriptor.isShowAncestor());
            // Loading with all nulls clears the panel first. The real files are loaded in a
            // separately queued task that runs after this one.
            diffPanel.loadFiles(null, null, null, null);
            UiUtil.invokeLater(
                new Runnable() {
                  @Override
                  public void run() {
                    diffPanel.loadFiles(
                        newDescriptor.getLeftUrl(),
                        newDescriptor.getRightUrl(),
                        newDescriptor.getAncestorUrl(),
                        null);
                  }
                });
          }
        });
  }

  /**
   * Updates the loaded URL and the status description accordingly.
   */
  @Override
  public void setLoadedURL(URL loadedURL) {
    super.setLoadedURL(loadedURL);
    // The status description is set only for diff locations, but the per-side locations are always
    // refreshed.
    if (DiffUrls.isDiffUrl(loadedURL)) {
      getStatusModel().setDescription(DiffUrls.getPlainTitle(descriptor));
    }
    updateEditorLocations();
  }

  /**
   * Saves the modified documents and, on success, reloads the editor with the new descriptor.
   *
   * @param newDescriptor New descriptor.
   */
  public boolean saveAndLoad(final CompareFilesDescriptor newDescriptor) {
    // On failure nothing is reloaded and documentsSaved is left as it was.
    final boolean saved = diffPanel.saveModifiedEditors();

    if (saved) {
      // The reloaded documents are not saved yet
      documentsSaved = false;
      loadDescriptor(newDescriptor);
    }

    return saved;
  }

  void reloadDescriptor() {
    loadDescriptor(descriptor);
  }

  /**
   * @return The descriptor of the comparison loaded in this editor.
   */
  public CompareFilesDescriptor getDescriptor() {
    return descriptor;
  }

  /**
   * @return The diff panel loaded in this tabbed editor.
   */
  public ComparisonFilesView getDiffPanel() {
    return diffPanel;
  }

  /**
   * @return The side currently active in the diff panel.
   */
  private DiffEditorInterface getActiveDiffEditor() {
    // There are only two outcomes: when the left side is not active, the right side is returned.
    // The ancestor is never the active side.
    return diffPanel.isLeftEditorActive()
        ? diffPanel.getLeftEditor()
        : diffPanel.getRightEditor();
  }

  @Override
  public String getTitle() {
    return changeModifiedStatus(DiffUrls.getDisplayTitle(descriptor), isModified() ? 1 : 0);
  }

  @Override
  public String getTooltipDescription() {
    // With no files, the tooltip is the plain title without HTML markup.
    if (descriptor.hasNoFiles()) {
      return DiffUrls.getDisplayTitle(descriptor);
    }
    // Text starting with html tags is rendered as HTML by Swing tooltips, so file names and URLs
    // are escaped below.
    final StringBuilder tooltip = new StringBuilder("<html><body>");
    tooltip.append(escapeHtml(DiffUrls.getDisplayTitle(descriptor)));
    for (final String line : DiffUrls.getTooltipLines(descriptor)) {
      tooltip.append("<br>").append(escapeHtml(line));
    }
    tooltip.append("</body></html>");
    return tooltip.toString();
  }

  private static String escapeHtml(final String text) {
    // "&" is replaced first so the entities added by the later replacements are not escaped twice:
    // "a<b&c" becomes "a&lt;b&amp;c".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  @Override
  public String getContentType() {
    // The panel may not exist yet while the base editor is being constructed. A missing or empty
    // type falls back to text/plain.
    final String ct = diffPanel != null ? diffPanel.getLeftEditor().getContentType() : null;
    return ct != null && !ct.isEmpty() ? ct : "text/plain";
  }

  @Override
  public Icon getIcon() {
    return Icons.getIcon("/images/DiffFiles16.png");
  }

  @Override
  public boolean isReadOnly() {
    // Read-only only when neither side is editable. Without a panel this returns false.
    return diffPanel != null && !diffPanel.isLeftEditable() && !diffPanel.isRightEditable();
  }

  @Override
  public void setEditable(final boolean editable) {
    if (diffPanel != null) {
      diffPanel.setLeftEditable(editable);
      diffPanel.setRightEditable(editable);
      // The automatic validation manager depends on a editable panel
      refreshValidation();
    }
  }

  @Override
  public boolean isModified() {
    // The ancestor side never counts as modified.
    return diffPanel.getLeftEditor().isModified() || diffPanel.getRightEditor().isModified();
  }

  @Override
  public URL saveDocument() throws IOException, DocumentSaveException {
    // The tab location is returned only when both sides saved, otherwise null.
    return saveAllSides() ? getEditorLocation() : null;
  }

  @Override
  public void save() {
    saveAllSides();
  }

  /**
   * Saves all the modified diff panels.
   *
   * @return {@code true} if everything it was saved.
   */
  public boolean saveAllSides() {
    // Both sides are saved into separate variables so a failure on the left does not skip saving
    // the right.
    final boolean leftSaved = saveDiffEditor(diffPanel.getLeftEditor());
    final boolean rightSaved = saveDiffEditor(diffPanel.getRightEditor());
    return leftSaved && rightSaved;
  }

  /**
   * Saves a diff editor if modified.
   *
   * @return {@code false} if something went wrong. {@code true} otherwise.
   */
  private static boolean saveDiffEditor(final DiffEditorInterface diffEditor) {
    // An unmodified side counts as saved. A null result from saveDocument counts as a failure.
    boolean saved = true;
    if (diffEditor.isModified()) {
      try {
        saved = diffEditor.saveDocument() != null;
      } catch (final IOException e) {
        // I/O failures are reported to the user, while save exceptions are only logged at debug
        // level.
        ErrorHandler2.handleError(e);
        saved = false;
      } catch (final DocumentSaveException e) {
        LOGGER.debug(e.getMessage(), e);
        saved = false;
      }
    }
    return saved;
  }

  @Override
  public boolean askForSave() {
    return ensureSaved();
  }

  @Override
  public boolean saveBeforeClose(final boolean askUser) {
    // Only the asking path goes through ensureSaved and records documentsSaved. The silent path
    // saves each side directly.
    return askUser
        ? ensureSaved()
        : saveAllSides();
  }

  /**
   * Saves and reloads the comparison if the documents were already saved by {@link #askForSave()}.
   */
  private void saveIfPending() {
    // documentsSaved is set only by a successful ensureSaved. A closed editor is not reloaded.
    if (documentsSaved && !isEditorClosed()) {
      // Already saved, force the save and reload panel
      saveAndLoad(descriptor);
    }
  }

  /**
   * Saves the modified documents if not already done.
   *
   * @return {@code true} if everything it was saved or was already saved.
   */
  private boolean ensureSaved() {
    boolean ret = true;
    // While documentsSaved holds, repeated calls return true without saving again. A failed save
    // leaves the flag false so the next call retries.
    if (!documentsSaved) {
      ret = diffPanel.saveModifiedEditors();
      documentsSaved = ret;
    }
    return ret;
  }

  /**
   * Closes the editor, but first make sure all resources (Additional to the ones from base editor) are disposed.
   *
   * @param fromClose Passed on to the base editor.
   */
  @Override
  protected void tearDownEditor(boolean fromClose) {
    diffPanel.tearDown();

    // The flag is cleared before refreshValidation so both sides receive a null validation manager
    // and later refreshes keep it off.
    validateAsYouType = false;
    refreshValidation();
    ensureSaved();

    if (editorManager != null) {
      editorManager.removeEditorManagerListener(editorListener);
    }
    super.tearDownEditor(fromClose);
  }

  //
  // FocusableView
  //

  @Override
  public void focusFrame() {
    if (editorManager != null) {
      editorManager.setSelectedEditor(this);
    }
    requestFocusInEditor();
  }

  @Override
  public void requestFocusInEditor() {
    // Any pending save and reload runs before focusing. The active side is resolved only when the
    // queued task runs.
    saveIfPending();
    UiUtil.invokeLater(
        new Runnable() {
          @Override
          public void run() {
            ComparePage.focusEditor(getActiveDiffEditor());
          }
        });
  }

  @Override
  public int checkForChange() {
    return 1;
  }

  @Override
  public boolean isNewDocument() {
    return false;
  }

  @Override
  public boolean hasDocumentComparison() {
    return true;
  }

  @Override
  protected List<EditorPage2> createEditorPages() {
    final List<EditorPage2> pages = new ArrayList<>();
    comparePage = new ComparePage(this, diffPanel);
    pages.add(comparePage);
    return pages;
  }

  @Override
  protected String getInitialPage() {
    // The initial page and the single available page share the "Compare" id.
    return "Compare";
  }

  @Override
  protected String[] getAvailablePages(final int availablePages) {
    // Only the Compare page is available
    return new String[] {"Compare"};
  }

  @Override
  protected TextPage createTextPage() {
    // No text page
    return null;
  }

  @Override
  public String getTextForEmptyDocument() {
    return "";
  }

  @Override
  public String getFileExtension() {
    // No extension, only specifies content type.
    return "";
  }

  @Override
  public String getHelpPageID() {
    return "file-comparison";
  }

  @Override
  public boolean checkForErrorsBeforeSave() throws ValidationException2 {
    // No errors handling for a diff page.
    return false;
  }

  @Override
  public void checkForErrors() {
    checkDiffEditorErrors(diffPanel.getLeftEditor());
    checkDiffEditorErrors(diffPanel.getRightEditor());
  }

  /**
   * Checks errors for the diff editor if not <code>null</code>.
   */
  private static void checkDiffEditorErrors(final DiffEditorInterface diffEditor) {
    if (diffEditor != null) {
      diffEditor.checkForErrors();
    }
  }

  @Override
  public boolean goToNextError() {
    // No errors on Diff.
    return false;
  }

  @Override
  public boolean goToPreviousError() {
    // No errors on Diff.
    return false;
  }

  @Override
  public CompletionHandler getDefaultSchemaManager() {
    // Diff editor doesn't handle autoCompletion per se
    return null;
  }

  @Override
  public void setUseValidationAsYouType(final boolean validate) {
    // Stored first because refreshValidation reads the field.
    validateAsYouType = validate;
    // Apply it on both diff editors (only the editable sides will actually validate)
    refreshValidation();
  }

  @Override
  public void setValidationAsYouTypeSecondsDelay(final int secondsDelay) {
    // Only the left and right sides get the delay. The ancestor is left as it is.
    setDiffValidationDelay(diffPanel.getLeftEditor(), secondsDelay);
    setDiffValidationDelay(diffPanel.getRightEditor(), secondsDelay);
  }

  /**
   * Applies the given validation delay on a diff editor if it is available.
   */
  private static void setDiffValidationDelay(final DiffEditorInterface diffEditor, final int secondsDelay) {
    if (diffEditor != null) {
      diffEditor.setAutomaticValidationDelay(secondsDelay);
    }
  }

  @Override
  public void setValidationAsYouTypeMiliSecondsDelay(final int miliSecondsDelay) {
    // Not used.
  }

  /**
   * Relays the status notifications of one diff editor to the tabbed frame, but only for the active panel, so the
   * shared status bar reflects the active panel. Tab titles are also refreshed on any panel change.
   */
  private final class DiffStatusListener extends EditorStatusAdapter {
    /**
     * Compared by identity with the active side, so caret updates from the inactive side are
     * dropped.
     */
    private final DiffEditorInterface editor;

    DiffStatusListener(final DiffEditorInterface editor) {
      this.editor = editor;
    }

    /**
     * @return {@code true} if this is the active panel.
     */
    private boolean isActiveEditor() {
      return editor == getActiveDiffEditor();
    }

    @Override
    public void caretPositionChanged(final int caretLine, final int caretColumn) {
      if (isActiveEditor()) {
        getStatusModel().setCaretPosition(caretLine, caretColumn);
      }
    }

    @Override
    public void caretOffsetChanged(final int caretOffset) {
      if (isActiveEditor()) {
        getStatusModel().setCaretOffset(caretOffset);
      }
    }

    @Override
    public void modifiedStatusChanged(final int modifiedStatus) {
      // isModified combines both sides, so this runs for events from either side, active or not.
      updateModifiedStatus();
    }

    @Override
    public void documentStatusChanged(
        final int lastCaretOffset,
        final String selectedText,
        final EditorStatus status,
        final int caretLine,
        final int caretColumn,
        final int caretCount) {
      if (isActiveEditor()) {
        getStatusModel().setCaretOffset(lastCaretOffset);
        getStatusModel().setCaretPosition(caretLine, caretColumn);
      }
      // The modified status is refreshed for both sides, while the caret is copied only from the
      // active one.
      updateModifiedStatus();
    }
  }
}
