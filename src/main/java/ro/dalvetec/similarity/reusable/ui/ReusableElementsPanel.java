/*
 * Swing panel where the user sets up a search for reusable elements, runs it, and sees its results
 * in results tabs that follow the active editor. initUi loads the stored settings, builds the
 * controls from them, and wires each control so that any change rebuilds the settings object and
 * stores it in the application options. The Find button toggles: when idle it starts runSearch on
 * a background thread, which builds a ReusableElementsFinder and publishes its results; while a
 * search runs, the same button stops that finder. The finder of the last finished search stays in
 * a volatile field. Editor listeners use it to show a per-file results tab when an editor becomes
 * active and to reprocess a file when it is saved. The volatile searchRunning flag keeps those
 * listeners from touching results while a search is in progress.
 */
package ro.dalvetec.similarity.reusable.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.DocumentUndoManager;
import ro.dalvetec.document.UndoUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorInstance;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorManagerAdapter;
import ro.dalvetec.exml.editor.xmleditor.transform.dita.ContentPanel;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.project.ProjectController;
import ro.dalvetec.exml.workspace.api.results.ResultsManager;
import ro.dalvetec.exml.workspace.api.results.ResultsTabEvent;
import ro.dalvetec.exml.workspace.api.results.ResultsTabEventHandler;
import ro.dalvetec.exml.workspace.api.standalone.ui.OxygenUIComponentsFactory;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.options.PersistentObject;
import ro.dalvetec.similarity.reusable.replaceblecontent.ReusableElementsFinder;
import ro.dalvetec.similarity.reusable.replaceblecontent.ReusableElementsFinderSettings;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.ScreenReaderAnnouncer;
import ro.dalvetec.ui.TextComponentEnhancer;
import ro.dalvetec.ui.application.AutoWrapTextPane;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.application.IconAwareButton;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.application.TracedThread;
import ro.dalvetec.ui.tooltip.ToolTipFactory;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * UI for the options of finding reusable elements.
 */
@SuppressWarnings("serial")
public class ReusableElementsPanel extends JPanel{
  /**
   * I18N messages.
   */
  private static final Translator messages = I18nManager.getTranslator();
  /**
   * Element name to be searched for reuse.
   */
  private AutoWrapTextPane elementNamesArea;
  /**
   * The Similarity Threshold in percent.
   */
  ThresholdComboBox thresholdField;
  /**
   * Access and interact to the workspace.
   */
  private final ProjectController workspaceAccess;
  /**
   * Manager to the results tab.
   */
  private final ResultsManager resultsManager;
  /**
   * Status label text.
   */
  private JLabel statusLabel;
  /**
   * Scope panel - selects the files against which the reusable search is performed.
   */
  ScopePanel scopeSelector; 
  /**
   * Ignore stop words.
   */
  private JCheckBox ignoreStopWordsCheckBox;
  /**
   * Show reusable elements for current file
   */
  private JCheckBox showCurrentFileCheckBox;
  /**
   * Settings for the Reusable Elements finder.
   */
  private ReusableElementsFinderSettings settings;
  /**
   * The title of the results tab.
   */
  private String resultsTitle = null;
  /**
   * The custom results tab event handler.
   */
  private ResultsTabEventHandler resultsHandler = null;
  /**
   * Object that identifies the elements that could be replaced
   */
  private volatile ReusableElementsFinder finder;
  /**
   * Search session in progress.
   */
  private volatile boolean searchRunning = false;

  /**
   * Both fields are assigned before initUi runs because initUi registers the editor listener
   * through workspaceAccess and adds results handlers to resultsManager.
   */
  public ReusableElementsPanel(ProjectController workspaceAccess, ResultsManager resultsManager) {
    super();
    this.workspaceAccess = workspaceAccess;
    this.resultsManager = resultsManager;
    
    initUi();
  }
  
  /**
   * Refreshes the per-file results tab. At most one such tab is tracked, through resultsTitle and
   * resultsHandler. Any earlier tab is emptied and its handler removed first, so switching files
   * never leaves a stale tab behind. A new tab is built only when no search is running, the "show
   * current file" option is stored as on, a finished finder exists and the URL is not null.
   */
  private void updateCurrentFileResults(URL editorLocationUrl){
    if (resultsTitle != null) {
      resultsManager.removeEventHandler(resultsTitle, resultsHandler);
      resultsManager.setResults(resultsTitle, null, ResultsManager.ResultType.GENERIC);
      resultsTitle = null;
    }
    if (!searchRunning && settings != null && settings.isShowCurrentSelectedFileElements() && finder != null && editorLocationUrl != null) {
      List<DocumentPositionedInfo> findGroupsIn = ReusableFinder.findGroupsIn(editorLocationUrl, finder);
      // A null or empty group list creates no tab and leaves resultsTitle null, so the next call
      // has nothing to remove.
      if(findGroupsIn != null && !findGroupsIn.isEmpty()) {
        String fileName = URLUtil.extractFileName(editorLocationUrl);
        resultsTitle = messages.getString("Possible_Reusable_Elements") + " - " + fileName;
        resultsManager.setResults(resultsTitle, findGroupsIn, ResultsManager.ResultType.GENERIC);
        // The handler keeps this editor's URL, so opening a group from this tab sorts its
        // occurrences with this file's entries first.
        resultsHandler = createResultsHandler(editorLocationUrl);
        resultsManager.addEventHandler(resultsTitle, resultsHandler);
      }
    }
  }
  
  /**
   * Replaces the elements found in the file at the specified URL.
   * 
   * @param editorURL URL of the file where elements are replaced.
   */
  private void replaceElementsInFile(URL editorURL) {
    // After a canceled search the finder is null, so nothing runs. The element names are read from
    // the text area as it is now, not from the stored settings.
    if (finder != null) {
      ReusableFinder.runAndPublish(resultsManager, elementNamesArea.getText(), editorURL, finder);
    }
  }
  
  /**
   * @return The similarity threshold value.
   */
  private double getThreshold() {
    return thresholdField.getThreshold();
  }
  
  /**
   * Shows the message that the feature is available in the enterprise edition.
   */
  private void showEnterpriseMessage() {
    String message = messages.getString("Feature_available_in_enterprise_edition");
    Application.getInstance().showInfoMessage(message);
  }

  /**
   * Update the enabled status of the Ignore Stopwords option.
   * When the Shingles Similarity Threshold is 100% the Ignore Stopwords option can be used
   */
  private void updateThresholdEnabled() {
    // The guard covers calls made before both controls exist. For example, a threshold of 80
    // disables the stop-words box, and only exactly 100 or more enables it.
    if (ignoreStopWordsCheckBox != null && thresholdField != null) {
      if (getThreshold() < 100){
        ignoreStopWordsCheckBox.setEnabled(false);
      } else {
        ignoreStopWordsCheckBox.setEnabled(true);
      }
    }
  }
  
  /**
   * Persist settings to storage.
   */
  private void saveSettings(){
    // Listeners fire while initUi is still building the panel. Setting the element names text
    // fires the document listener before the checkboxes exist, and selecting the "show current
    // file" box fires before the stop-words box exists. Both calls are skipped here, so the first
    // real save happens once every control is present. Each save also replaces the settings field,
    // which updateCurrentFileResults reads.
    if (elementNamesArea != null && showCurrentFileCheckBox != null && ignoreStopWordsCheckBox != null && thresholdField != null
        && scopeSelector != null) {
      settings = createSettings();
      Options.getInstance().setObjectProperty("similarity.reuse.finder.settings", settings);
    }
  }
  
  /**
   * Creates a settings objects from the current state of the UI.
   *
   * @return Settings that reflect the current state of the UI.
   */
  private ReusableElementsFinderSettings createSettings() {
    // Every value comes straight from the controls, so this must only be called once all of them
    // exist. saveSettings checks for that, and runSearch can only start after initUi has finished.
    return new ReusableElementsFinderSettings(elementNamesArea.getText(),
        showCurrentFileCheckBox.isSelected(),
        ignoreStopWordsCheckBox.isSelected(),
        getThreshold(),
        null,
        scopeSelector.getScope(),
        scopeSelector.getSpecifiedPath()
    );
  }

  /**
   * Loads the settings from the persistent storage.
   *
   * @return Settings object for Reusable Elements options that is persisted in the Options of the app.
   */
  private ReusableElementsFinderSettings loadSettings() {
    // If nothing is stored under the key, or the stored object is of another type, instanceof is
    // false and the defaults are used. This method therefore never returns null.
    PersistentObject persistentObject = Options.getInstance().getObjectProperty("similarity.reuse.finder.settings");
    ReusableElementsFinderSettings loadedSettings;

    if (persistentObject instanceof ReusableElementsFinderSettings) {
      loadedSettings = (ReusableElementsFinderSettings) persistentObject;
    } else {
      loadedSettings = ReusableElementsFinderSettings.defaults();
    }

    return loadedSettings;
  }

  /**
   * Initializes the panel that holds the UI for the reusable elements finder.
   */
  private void initUi() {
    // Settings are loaded first because the starting state of every control below is read from
    // them.
    settings = loadSettings();

    final int topBottomInset = 5;
    final int leftRightInset = 7;

    // Panel for controls.
    setLayout(new BorderLayout());
    JPanel controlsPanel = new ContentPanel(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1d;
    c.insets = new Insets(0, leftRightInset, topBottomInset, leftRightInset);

    JComponent description = OxygenUIComponentsFactory.createMultilineLabel(messages.getString("Reuse_Find_Elements_Description"), false);

    // The description does not take the focus.
    description.setFocusable(false);

    // The width of 0 puts no limit on width, while the height reserves three lines of the
    // description's font.
    Dimension fixedSize = new Dimension(0, 3 * description.getFontMetrics(description.getFont()).getHeight());
    description.setMinimumSize(fixedSize);
    controlsPanel.add(description, c);

    c.gridy++;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0, leftRightInset, topBottomInset, leftRightInset);
    c.anchor = GridBagConstraints.WEST;
    c.weighty = 0d;
    scopeSelector = new ScopePanel();
    scopeSelector.getAccessibleContext().setAccessibleDescription(messages.getString("Reuse_Find_Elements_Description"));
    scopeSelector.setScope(settings.getScope());
    scopeSelector.setSpecifiedPath(settings.getSpecifiedScopePath());
    // The listener is attached only after the stored scope and path are applied, so applying them
    // cannot call saveSettings through it.
    scopeSelector.setChangeListener(this::saveSettings);

    controlsPanel.add(scopeSelector, c);

    c.gridy++;
    c.insets = new Insets(0, leftRightInset, 0, leftRightInset);        
    c.fill = GridBagConstraints.HORIZONTAL;
    JLabel elementNamesLabel = new JLabel(messages.getString("Reuse_Element_Names") + ":");
    controlsPanel.add(elementNamesLabel, c);

    c.gridy++;
    c.insets = new Insets(0, leftRightInset, 10, leftRightInset);        
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 1d;
    elementNamesArea = new AutoWrapTextPane();
    elementNamesArea.setLineWrap(true);
    elementNamesArea.setWrapStyleWord(true);
    elementNamesLabel.setLabelFor(elementNamesArea);

    // Replacing the traversal keys makes Tab and Shift+Tab move the focus out of the area instead
    // of typing a tab character.
    elementNamesArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
        Collections.singleton(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)));
    elementNamesArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
        Collections.singleton(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK)));

    // Add the undo support.
    UndoUtil.installUndoManager(elementNamesArea);

    TextComponentEnhancer.getInstance().install(elementNamesArea);

    // Any change to the text, including the setText below, goes through saveSettings, which
    // persists it once all controls exist.
    elementNamesArea.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void changedUpdate(DocumentEvent documentevent) {
        saveSettings();
      }
      @Override
      public void insertUpdate(DocumentEvent documentevent) {
        saveSettings();
      }
      @Override
      public void removeUpdate(DocumentEvent documentevent) {
        saveSettings();
      }
    });

    final String elementsNames = settings.getElementNamesToReuse();
    elementNamesArea.setText(elementsNames);

    DocumentUndoManager undoSupport = UndoUtil.getUndoManager(elementNamesArea.getDocument());

    // Setting the initial text is not an undoable edit.
    if (undoSupport != null) {
      // Discarding edits after setText keeps the user from undoing the text back to an empty area.
      undoSupport.discardAllEdits();
    }
    

    ScrollPanel scrollPane = new ScrollPanel(elementNamesArea);
    scrollPane.setViewportBorder(BorderUtil.createLineBorder(
        ColorConverter.fromRgbArray(ThemeManager.getInstance().getBorderColor()).darker()
        ));
    controlsPanel.add(scrollPane, c);

    c.gridy++;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0d;
    c.weighty = 0d;
    c.insets = new Insets(topBottomInset + 2, leftRightInset, topBottomInset, leftRightInset);
    JLabel thresholdLabel = new JLabel(messages.getString("Reuse_Shingles_Similarity_Threshold") + ":");
    controlsPanel.add(thresholdLabel, c);

    c.gridy++;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 1d;
    c.insets = new Insets(0, leftRightInset, topBottomInset + 5, leftRightInset);

    thresholdField = new ThresholdComboBox();
    // Set the threshold label as the threshold field label.
    thresholdLabel.setLabelFor(thresholdField);
    thresholdField.setThreshold(settings.getSimilarityThresholdPercent());
    // A restricted combo box always starts at 100, whatever value is stored.
    if (thresholdField.isRestricted()) {
      thresholdField.setThreshold(100d);
    }

    // When restricted, any choice brings the enterprise message and a reset to 100, without
    // saving. Otherwise the stop-words box is enabled or disabled first, then the settings are
    // saved.
    thresholdField.addActionListener(ae -> {
      if (thresholdField.isRestricted()) {
        showEnterpriseMessage();
        thresholdField.setThreshold(100d);
      } else {
        updateThresholdEnabled();
        saveSettings();
      }
    });

    controlsPanel.add(thresholdField, c);

    // The Show current document checkbox.
    c.gridy++;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0d;
    c.insets = new Insets(0, leftRightInset, topBottomInset + 2, leftRightInset);
    showCurrentFileCheckBox = new JCheckBox(messages.getString("Reuse_Show_Currentfile")) {

      @Override
      public JToolTip createToolTip() {
        // Use the application's tooltip.
        return ToolTipFactory.createToolTip(this);
      }
    };
    showCurrentFileCheckBox.setToolTipText(messages.getString("Reuse_Show_Currentfile_Tooltip"));

    // Toggling the box stores the new value at once. It only affects results the next time
    // updateCurrentFileResults runs.
    showCurrentFileCheckBox.addItemListener(ie -> saveSettings());

    boolean showCurrent = settings.isShowCurrentSelectedFileElements();
    showCurrentFileCheckBox.setSelected(showCurrent);
    controlsPanel.add(showCurrentFileCheckBox, c);

    // The ignore stopwords option.
    c.gridy ++;

    ignoreStopWordsCheckBox = new JCheckBox(messages.getString("Reuse_Ignore_Stop_Words"));
    // Selecting the box saves the settings, as the other controls do. Setting its stored state
    // just below fires this listener after all controls exist.
    ignoreStopWordsCheckBox.addItemListener(ie -> saveSettings());

    boolean ignoreStopWords = settings.getIgnoreStopWordsCheckboxValue();
    ignoreStopWordsCheckBox.setSelected(ignoreStopWords);
    controlsPanel.add(ignoreStopWordsCheckBox, c);

    // Update the enabled status of the ignore stopwords.
    updateThresholdEnabled();

    ScrollPanel controlsScrollpane = new ScrollPanel(controlsPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    controlsScrollpane.setBorder(null);

    add(controlsScrollpane, BorderLayout.CENTER);
    // Panel for the find button and the status.
    JPanel progressPanel = new JPanel(new GridBagLayout() ) {
        @Override
        public Dimension getMinimumSize() {
          // A minimum width of 0 lets the panel shrink narrower than the button and label inside
          // it would prefer.
          Dimension minSize = super.getMinimumSize();
          minSize.width = 0;
          return minSize;
        }
    };
    // Find button.
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets = new Insets(10, leftRightInset, 7, leftRightInset);
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 1d;
    c.fill = GridBagConstraints.NONE;

    IconAwareButton button = new IconAwareButton(messages.getString("Find_Reusable_Button"));
    button.addActionListener(e -> {
      // searchRunning is set on the event thread before the worker starts, so a quick second click
      // stops the search instead of starting another.
      if (searchRunning) {
        // Stop an in-progress search.
        ReusableElementsFinder currentFinder = finder;
        if (currentFinder != null) {
          currentFinder.stop();
        }
      } else {
        // Start a new search in a background thread.
        searchRunning = true;
        new TracedThread(() -> runSearch(button), "Find reusable elements").start();
      }
    });
    progressPanel.add(button, c);

    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridy++;

    statusLabel = new JLabel("");
    progressPanel.add(statusLabel, c);

    add(progressPanel, BorderLayout.SOUTH);

    // Set custom handler for the result.
    resultsManager.addEventHandler(messages.getString("Possible_Reusable_Elements"),
        createResultsHandler(null));
    // Listen for editor events in order to update the results for the current file.
    registerEditorListener(button);
  }

  /**
   * Only DEFAULT_ACTION events are handled, and any such event is reported as handled even when
   * the item is not an ElementGroup. For a group, a new "Similar_Content : key" tab lists its
   * occurrences. With a URL, sortElements first reorders the group's own list in place, putting
   * that file first and then the others by system ID, line and column. The handler registered in
   * initUi passes null and keeps the existing order.
   */
  private ResultsTabEventHandler createResultsHandler(URL editorLocationUrl) {
    return event -> {
      boolean handled = false;

      if (event.getEventType() == ResultsTabEvent.ResultsTabEventType.DEFAULT_ACTION) {
        Object resultItem = event.getResultItem();

        if (resultItem instanceof ElementGroup) {
          ElementGroup resultEventItem = (ElementGroup) resultItem;
          if (editorLocationUrl != null) {
            resultEventItem.sortElements(editorLocationUrl.toString());
          }

          List<DocumentPositionedInfo> elements = resultEventItem.getElements();
          resultsManager.setResults(messages.getString("Similar_Content") + " : " + resultEventItem.getCategoryKey(),
              elements,
              ResultsManager.ResultType.GENERIC);
        }

        handled = true;
      }

      return handled;
    };
  }

  /**
   * Two activation callbacks both refresh the per-file tab. editorActivated acts only when the
   * instance is the current editor and has a base editor. editorSaved reprocesses the saved file
   * only when no search is running and the finder holds elements for that URL.
   */
  private void registerEditorListener(final JButton button) {
    final EditorManager editorManager = workspaceAccess.getEditorManager();
    editorManager.addEditorManagerListener(new EditorManagerAdapter() {
      @Override
      public void baseEditorActivated(BaseEditor baseEditor) {
        if (baseEditor != null) {
          updateCurrentFileResults(baseEditor.getEditorLocation());
        }
      }
      @Override
      public void editorSaved(URL editorURL) {
        // Don't modify results if a search session is in progress.
        if (searchRunning) {
          return;
        }

        if (finder != null && finder.hasElementsFor(editorURL)) {
          try {
            // Processing the file and refreshing the tab run on the listener's own thread. Only
            // the button changes are passed to the event thread.
            UiUtil.invokeOnEdt(new Runnable() {
              @Override
              public void run() {
                button.setEnabled(false);
                button.setCursor(new Cursor(Cursor.WAIT_CURSOR));
              }
            });
            replaceElementsInFile(editorURL);
            updateCurrentFileResults(editorURL);
          } finally {
            // The finally block re-enables the button and restores its cursor even if replacing or
            // refreshing throws, so the button never stays disabled.
            UiUtil.invokeOnEdt(new Runnable() {
              @Override
              public void run() {
                button.setEnabled(true);
                button.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
              }
            });
          }
        }
      }
      
      @Override
      public void editorActivated(EditorInstance editorInstance) {
        if (editorManager.getCurrentEditor() == editorInstance && editorInstance != null) {
          final BaseEditor baseEditor = editorInstance.getBaseEditor(false);
          if (baseEditor != null) {
            updateCurrentFileResults(baseEditor.getEditorLocation());
          }
        }
      }
    });
  }
  
  /**
   * Called on the event thread through the status listener in runSearch. The throttled
   * announcement keeps frequent progress updates from flooding screen readers.
   */
  private void showProgress(String message) {
    statusLabel.setText(message);
    ScreenReaderAnnouncer.announceThrottled(message);
  }
  
  /**
   * Runs on the background thread started by the Find button. The settings snapshot taken here is
   * used for the whole search, so edits made in the panel while it runs do not change it.
   */
  private void runSearch(JButton button) {
    // Get a fresh settings object from the current UI state.
    ReusableElementsFinderSettings searchSettings = createSettings();
    // Persist the settings for future use.
    this.settings = searchSettings;
    saveSettings();

    // -1 marks a search that did not finish. If collecting URLs or building the finder throws, the
    // finally block passes -1 and false, and showFinishedStatus leaves the label as it was.
    int linkCount = -1;
    boolean searchCanceled = false;

    try {
      // Collect the URLs to search.
      List<URL> searchUrls = ReusableFinder.collectUrls(workspaceAccess, searchSettings.getScope(), searchSettings.getSpecifiedScopePath());
      // Create the finder instance for this search session.
      finder = new ReusableElementsFinder(searchSettings, searchUrls);

      UiUtil.invokeOnEdt(new Runnable() {
        @Override
        public void run() {
          button.setText(messages.getString("Stop"));
          button.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
      });

      EditorInstance currentEditor = workspaceAccess.getEditorManager().getCurrentEditor();
      URL editorUrl = currentEditor != null ? currentEditor.getLocation() : null;
      // The current editor's URL, or null when no editor is open, is passed along with the element
      // names from the snapshot. Progress messages are sent to the event thread one at a time.
      linkCount = ReusableFinder.runSearch(resultsManager, searchSettings.getElementNamesToReuse(), new StatusListener() {
        @Override
        public void showStatus(String message) {
          UiUtil.invokeOnEdt(() -> showProgress(message));
        }
      }, finder, editorUrl);

      searchCanceled = finder.isStopped();
      // A canceled finder is dropped, so after a cancel, saving or activating an editor finds no
      // finder and leaves results alone.
      if (searchCanceled) {
        // Don't keep any results on cancel.
        finder = null;
      }
    } finally {
      // searchRunning is cleared in finally so that an exception cannot leave the button stuck as
      // Stop. The local values are copied into finals for the Runnable.
      searchRunning = false;
      final int finalLinkCount = linkCount;
      final boolean canceled = searchCanceled;
      UiUtil.invokeOnEdt(new Runnable() {
        @Override
        public void run() {
          button.setText(messages.getString("Find_Reusable_Button"));
          button.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          showFinishedStatus(finalLinkCount, canceled);
        }
      });
    }
  }

  /**
   * Shows the final status of the search.
   *
   * @param linkCount Number of found elements links count, {@code -1} when the search did not complete.
   * @param searchCanceled {@code true} when the operation was canceled by the user.
   */
  private void showFinishedStatus(int linkCount, boolean searchCanceled) {
    // When canceled, the canceled text is shown. A count of 0 or more shows the formatted count,
    // and -1 without a cancel keeps the last progress text. The results-view hint is added only to
    // the announcement, and only when the count is above zero. For example, a count of 3 announces
    // the finished text plus the hint, while 0 announces the finished text alone.
    if (searchCanceled) {
      statusLabel.setText(messages.getString("Operation_canceled"));
    } else if (linkCount >= 0) {
      statusLabel.setText(MessageFormat.format(messages.getString("Reusable_Finder_Finished_Status"), linkCount));
    }

    String statusMsg = statusLabel.getText();
    if (!searchCanceled && linkCount > 0) {
      statusMsg += " " + messages.getString("Reusable_Finder_Results_View_Hint");
    }
    ScreenReaderAnnouncer.announce(statusMsg);
  }
}
