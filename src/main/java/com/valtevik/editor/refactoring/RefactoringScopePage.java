package com.valtevik.editor.refactoring;

import com.valtevik.editor.editors.search.SearchScope;
import com.valtevik.editor.swtutil.IconRegistry;
import com.valtevik.editor.swtutil.LoadingPanel;
import com.valtevik.editor.swtutil.WidgetFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IWorkingSetSelectionDialog;

import ro.dalvetec.exml.editor.EditorHandle;
import ro.dalvetec.exml.editor.EditorManager2;
import ro.dalvetec.exml.editor.ScopeResult;
import ro.dalvetec.exml.editor.xmleditor.XMLResourcesScopePO;
import ro.dalvetec.exml.editor.xmleditor.scope.ResourceScope;
import ro.dalvetec.exml.editor.xmleditor.scope.ResourcesProvider;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.resources.ResourceInfo;
import ro.dalvetec.exml.resources.ScopeType;
import ro.dalvetec.exml.xmlrefactory.OperationOrigin;
import ro.dalvetec.exml.xmlrefactory.OperationType;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.HelpPageProvider;

public class RefactoringScopePage extends WizardPage implements HelpPageProvider {

  /**
   * SWT Translation support.
   */
  protected static final Translator translator = I18nManager.getTranslator();

  /**
   * Project scope.
   */
  private Button projectButton;
  /**
   * Current file.
   */
  private Button currentFileButton;
  /**
   * Selected files in workspace.
   */
  private Button workspaceSelectionButton;
  /**
   * All opened files.
   */
  private Button openedFilesButton;
  /**
   * Entire DITA Map hierarchy
   */
  private Button ditaMapHierarchyButton;
  /**
   * Scope for opened archives. 
   */
  private Button openedArchivesButton;
  /**
   * Working sets.
   */
  private Button workingSetsButton;
  /**
   * Working sets text field.
   */
  private Text workingSetsText;
  /**
   * Included files text field.
   */
  private Text includeFilesText;
  /**
   * Known XML files only.
   */
  private Button knownXmlOnlyButton;

  /**
   * Include all descendants.
   */
  private Button includeDescendantsButton;
  
  /**
   * Remembers current selected working sets.
   */
  private String[] selectedWorkingSets;

  /**
   * Panel shown while the controls are disabled.
   */
  private LoadingPanel loadingPanel;
  /**
   * Button for choosing the working sets.
   */
  private Button chooseButton;
  /**
   * Initial scope.
   */
  private ScopeType initialScope;
  /**
   * Whether to show the randomize XML text content warning.
   */
  private boolean showRandomizeWarning = false;
  /**
   * Randomize image.
   */
  private Image randomizeImage;
  /**
   * Type of operation to perform.
   */
  private OperationType operationType = OperationType.DEFAULT;
  /**
   * Initial filter pattern to restore.
   */
  private String initialFilterPattern;

  /**
   * Constructor.
   */
  public RefactoringScopePage(String refactoringDescription, ScopeType initialScope, 
      OperationType operationType, boolean showRandomizeWarning ) {
    // Set title.
    super(refactoringDescription, translator.getString("Scope_and_filters"), null);

    // The initial scope is applied only later, by restoreSelection at the end of createControl,
    // where a non-null value overrides the scope stored in Options.
    this.initialScope = initialScope;
    this.operationType = operationType;
    this.showRandomizeWarning = showRandomizeWarning;
    // Not ready until something else is checked.
    this.setPageComplete(false);
  }

  /**
   * Creates the controls of this page.
   * 
   * @param parent The parent composite.
   */
  public void createControl(Composite parent) {
    Composite content = new Composite(parent, SWT.NONE);
    // Three columns let the working sets row hold its radio button, text field and Choose button
    // side by side, while the other radio buttons and check boxes span all three.
    GridLayout gridLayout = new GridLayout(3, false);
    content.setLayout(gridLayout);

    WidgetFactory.createSectionLabel(content, translator.getString("Scope"), 3);

    GridData buttonGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
    buttonGridData.horizontalIndent = 7;
    buttonGridData.verticalIndent = 5;
    buttonGridData.widthHint = 300;
    buttonGridData.horizontalSpan = 3;
    
    // Every scope radio button except working sets shares this listener, so the dependent controls
    // are recomputed from the whole button group rather than from the one button that fired.
    SelectionAdapter buttonsSelectionListner = new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        updateEnabledState(computeScope());
      }
    };

    // From here on the DITA maps origin gets one selection button with its own label, and the
    // current file, project and archive fields stay null.
    switch (operationType.getOrigin()) {
      case DITA_MAPS_MANAGER: {

        workspaceSelectionButton = WidgetFactory.createRadioButton(content, translator.getString("Selected_dita_map_references"));
        workspaceSelectionButton.setLayoutData(buttonGridData);
        workspaceSelectionButton.addSelectionListener(buttonsSelectionListner);

        break;
      }
      default: {
        workspaceSelectionButton = WidgetFactory.createRadioButton(content, translator.getString("Workspace_selected_files"));
        workspaceSelectionButton.setLayoutData(buttonGridData);
        workspaceSelectionButton.addSelectionListener(buttonsSelectionListner);

        currentFileButton = WidgetFactory.createRadioButton(content, translator.getString("Current_file"));
        currentFileButton.setLayoutData(buttonGridData);
        currentFileButton.addSelectionListener(buttonsSelectionListner);

        projectButton = WidgetFactory.createRadioButton(content, translator.getString("Enclosing_project"));
        projectButton.setLayoutData(buttonGridData);
        projectButton.addSelectionListener(buttonsSelectionListner);

        openedArchivesButton = WidgetFactory.createRadioButton(content, translator.getString("Opened_archives"));
        openedArchivesButton.setLayoutData(buttonGridData);
        openedArchivesButton.addSelectionListener(buttonsSelectionListner);

        break;
      }
    }

    // These buttons are created for every origin, so computeScope and restoreSelection use them
    // without null checks.
    openedFilesButton = WidgetFactory.createRadioButton(content, translator.getString("All_opened_files"));
    openedFilesButton.setLayoutData(buttonGridData);
    openedFilesButton.addSelectionListener(buttonsSelectionListner);

    ditaMapHierarchyButton = WidgetFactory.createRadioButton(content, translator.getString("Entire_dita_map_hierarchy"));
    ditaMapHierarchyButton.setLayoutData(buttonGridData);
    ditaMapHierarchyButton.addSelectionListener(buttonsSelectionListner);

    workingSetsButton = WidgetFactory.createRadioButton(content, translator.getString("Working_sets") + ":");
    GridData gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
    gd.horizontalIndent = 7;
    gd.horizontalSpan = 1;
    gd.verticalIndent = 5;
    workingSetsButton.setLayoutData(gd);

    workingSetsText = new Text(content, SWT.SINGLE | SWT.BORDER);
    gd = new GridData(SWT.FILL, 0, true, false);
    gd.horizontalSpan = 1;
    gd.verticalIndent = 5;
    workingSetsText.setLayoutData(gd);
    workingSetsText.setEnabled(false);

    chooseButton = WidgetFactory.createPushButton(content, translator.getString("Choose") + "...");
    gd = new GridData(SWT.LEFT, 0, false, false);
    gd.verticalIndent = 3;
    chooseButton.setLayoutData(gd);
    chooseButton.setEnabled(false);

    // The working sets radio button enables its text field and Choose button directly and then
    // runs the same refresh as the other radio buttons.
    workingSetsButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        workingSetsText.setEnabled(workingSetsButton.getSelection());
        chooseButton.setEnabled(workingSetsButton.getSelection());
        updateEnabledState(computeScope());
      }
    });

    chooseButton.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        chooseWorkingSets();
      }
    });

    WidgetFactory.createSectionLabel(content, translator.getString("Filters"), 3);

    Label includeLabel = WidgetFactory.createLabel(content, translator.getString("Include_files") + ":");
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    gd.horizontalIndent = 7;
    includeLabel.setLayoutData(gd);

    includeFilesText = new Text(content, SWT.SINGLE | SWT.BORDER);
    gd = new GridData(SWT.FILL, 0, true, false);
    gd.horizontalSpan = 2;
    includeFilesText.setLayoutData(gd);
    includeFilesText.setToolTipText(translator.getString("Pattern_file_filter_tooltip"));

    knownXmlOnlyButton = WidgetFactory.createCheckBox(content, translator.getString("Restrict_only_to_known_XML_files"));
    gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
    gd.horizontalSpan = 3;
    gd.horizontalIndent = 7;
    gd.verticalIndent = 5;
    knownXmlOnlyButton.setLayoutData(gd);

    includeDescendantsButton = WidgetFactory.createCheckBox(content, translator.getString("Include_all_descendants"));
    gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
    gd.horizontalSpan = 3;
    gd.horizontalIndent = 7;
    gd.verticalIndent = 5;
    includeDescendantsButton.setLayoutData(gd);
    // Hidden at first; restoreSelection makes it visible only for the DITA maps origin.
    includeDescendantsButton.setVisible(false);

    loadingPanel = new LoadingPanel(content);
    // The loading panel stays hidden until disableControls shows it while resources are being
    // gathered.
    loadingPanel.setVisible(false);
    gd = new GridData(SWT.FILL, 0, true, true);
    gd.horizontalSpan = 3;
    gd.heightHint = 75;
    loadingPanel.setLayoutData(gd);

    if (showRandomizeWarning) {
      Composite warningComposite = new Composite(content, SWT.NONE);
      warningComposite.setLayout(new GridLayout(2, false));
      gd = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
      gd.horizontalSpan = 3;
      warningComposite.setLayoutData(gd);
      // The image is created only when the warning is shown, and dispose releases it.
      randomizeImage = IconRegistry.WARNING_ICON.createImage();
      new Label(warningComposite, SWT.NONE).setImage(randomizeImage);
      Label warningLabel = WidgetFactory.createWrappedLabel(warningComposite, translator.getString("Randomize_XML_text_content_warning"));
      gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
      gd.widthHint = 300;
      warningLabel.setLayoutData(gd);
    }


    setControl(content);

    // Widgets have to exist before restoreSelection sets their selection and text from the stored
    // scope.
    restoreSelection(initialScope);
  }

  /**
   * Compute the refactoring scope.
   * 
   * @return The computed scope.
   */
  private ScopeType computeScope() {
    // PROJECT is the fallback when no checked radio button matches a branch below.
    ScopeType result = ScopeType.PROJECT;

    // The branches are tried in this fixed order, and the first checked button wins. Null checks
    // cover the buttons that the DITA maps origin never creates.
    if (currentFileButton != null && currentFileButton.getSelection()) {
      result = ScopeType.CURRENT_FILE;
    } else if (workspaceSelectionButton.getSelection()) {
      // The same button means different scopes per origin. With the DITA maps origin, the button
      // checked and the descendants box ticked, the result is
      // CURRENT_DITA_MAP_REFERENCED_RESOURCES_AND_ALL_DESCENDANTS; with the box clear it is
      // CURRENT_DITA_MAP_REFERENCED_RESOURCES.
      if (operationType.getOrigin() == OperationOrigin.DITA_MAPS_MANAGER) {
        result = includeDescendantsButton.getSelection() 
            ? ScopeType.CURRENT_DITA_MAP_REFERENCED_RESOURCES_AND_ALL_DESCENDANTS
                : ScopeType.CURRENT_DITA_MAP_REFERENCED_RESOURCES;
      } else {
        result = ScopeType.PROJECT_SELECTION;
      }
    } else if (openedFilesButton.getSelection()) {
      result = ScopeType.OPENED_FILES;
    } else if (ditaMapHierarchyButton.getSelection()) {
      result = ScopeType.CURRENT_DITA_MAP;
    } else if (openedArchivesButton != null && openedArchivesButton.getSelection()) {
      result = ScopeType.OPENED_ARCHIVE;
    } else if (workingSetsButton.getSelection()) {
      result = ScopeType.WORKING_SETS;
    }
    return result;
  }

  /**
   * Creates the XMLResourcesScopePO object from the current panel settings.
   * 
   * @return the XMLResourcesScopePO object
   */
  private XMLResourcesScopePO createScopePO() {
    XMLResourcesScopePO result = null;
    ScopeType scope = computeScope();

    // Working sets come from the field set by updateWorkingSetsText, not from the text field, so
    // typed text does not change the stored names. The fifth argument is the raw filter text,
    // which may be empty.
    result = new XMLResourcesScopePO(scope.getId(), this.selectedWorkingSets, 
        knownXmlOnlyButton.getSelection(), false, 
        includeFilesText.getText(), includeDescendantsButton.getSelection());

    return result;
  }

  /**
   * Creates a resource scope based on current panel settings.
   * 
   * @return Resource scope based on current panel settings.
   */
  private ResourceScope createResourceScope() {
    XMLResourcesScopePO scopePO = createScopePO();

    String pattern = scopePO.getFilterPattern();
    // An empty filter pattern is turned into null, so an empty include field means no filter.
    if (pattern != null && pattern.length() == 0) {
      pattern = null;
    }
    boolean onlyXMLFiles = scopePO.isOnlyXMLFiles();

    SearchScope resourceScope = null;
    ScopeType scopeEnum = scopePO.getScopeEnum();
    // Each case except WORKING_SETS passes a null list; only the working sets scope carries the
    // selected names into the SearchScope.
    switch (scopeEnum) {
      case CURRENT_FILE:
      case PROJECT:
      case PROJECT_SELECTION:
      case CURRENT_DITA_MAP_REFERENCED_RESOURCES:
      case CURRENT_DITA_MAP_REFERENCED_RESOURCES_AND_ALL_DESCENDANTS:
      case CURRENT_DITA_MAP:
      case OPENED_ARCHIVE:
      case OPENED_FILES:
        resourceScope = new SearchScope(scopePO.getScopeEnum(), null, pattern, onlyXMLFiles);
        break;
      case WORKING_SETS:
        String[] workingSets = scopePO.getSelectedWorkingSets();
        // A null name array stays null rather than becoming an empty list.
        List<String> workingSetsList = workingSets != null ? Arrays.asList(workingSets) : null;

        resourceScope = new SearchScope(ScopeType.WORKING_SETS, workingSetsList, 
            pattern, onlyXMLFiles);
        break;
      default:
        break;
    }

    return resourceScope;
  }

  /**
   * Get an iterator on the resource that need to be refactored, based on the 
   * panel settings.
   * 
   * @return The iterator.
   */
  public Iterator<ResourceInfo> getResourceIterator() {
    ScopeResult factory = Application.getInstance().getResourceManagerFactory();
    ResourceScope scope = createResourceScope();
    String scopeName = null;
    EditorHandle editor = Application.getInstance().getEditorManager().getCurrentEditor();
    if (editor != null) {
      // The current editor's location, as a string, names the scope; with no editor open it stays
      // null.
      scopeName = java.util.Objects.toString(editor.getEditorLocation(), null);
    }
    // The provider may be null, and then this method returns a null iterator, so callers need to
    // handle null.
    ResourcesProvider refactoringResources = factory.createResourcesProvider(scope,
        scopeName, Application.getInstance().getEditorManager(), false);
    Iterator<ResourceInfo> it = null;
    if (refactoringResources != null) {
      // The XML-only flag is passed as an int, 1 for known XML files only and 0 for all files. The
      // loading panel goes along so the provider can report progress on it.
      it = refactoringResources.getResources(scope.getScopeType(), 
          scope.isOnlyXMLFiles() ? 1 : 0, 
              scope.getFilterPattern(), loadingPanel);
    }
    return it;
  }

  /**
   * Update the working set text.
   * 
   * @param selectedWorkingSets selected working sets.
   */
  private void updateWorkingSetsText(String[] selectedWorkingSets) {
    // The field is the source of the working set names for createScopePO and
    // getSelectedWorkingSetObjects, so it is updated before the text.
    this.selectedWorkingSets = selectedWorkingSets;
    StringBuilder textValue = new StringBuilder();
    if (selectedWorkingSets != null) {
      // Names are joined with a comma and a space and no trailing separator: {"A", "B"} gives "A,
      // B", and null gives an empty field.
      for (int i = 0; i < selectedWorkingSets.length; i++) {
        String wsName = selectedWorkingSets[i];
        textValue.append(wsName);
        if (i < selectedWorkingSets.length - 1) {
          textValue.append(", ");
        }
      }
    }
    workingSetsText.setText(textValue.toString());
  }

  /**
   * Opens a dialog to let user choose the working set to use for the scope.
   */
  private void chooseWorkingSets() {
    // Open select working set dialog.
    IWorkingSetSelectionDialog dialog = PlatformUI.getWorkbench()
        .getWorkingSetManager().createWorkingSetSelectionDialog(
            WidgetFactory.getShell(), true,
            new String[] { "org.eclipse.ui.resourceWorkingSetPage" });
    // The dialog starts with the working sets already chosen, resolved from the stored names.
    dialog.setSelection(this.getSelectedWorkingSetObjects());
    if (dialog.open() == Window.OK) {
      IWorkingSet[] workingSetObjs = dialog.getSelection();
      List<String> workingSets = null;
      // An empty dialog selection gives null, not an empty array.
      if (workingSetObjs != null && workingSetObjs.length > 0) {
        workingSets = new ArrayList<String>();
        for (int i = 0; i < workingSetObjs.length; i++) {
          workingSets.add(workingSetObjs[i].getName());
        }
      }
      String[] selectedWorkingSets = workingSets != null ? workingSets
          .toArray(new String[0]) : null;

          // createScopePO still holds the previous working set names, so they are replaced here,
          // and the scope is forced to WORKING_SETS before the result is written to Options right
          // away.
          XMLResourcesScopePO scopePO = createScopePO();
          scopePO.setSelectedWorkingSets(selectedWorkingSets);
          scopePO.setScope(ScopeType.WORKING_SETS);
          // Store the scope in options.
          Options.getInstance().setObjectProperty("xml.refactoring.operations.scope", 
              scopePO);
    }

    // update text field.
    String[] selectedWorkingSets = null;
    // This part runs whether or not the dialog was confirmed. The text field and field are updated
    // only when the dialog returns a non-null selection.
    IWorkingSet[] workingSetObjs = dialog.getSelection();
    if (workingSetObjs != null) {
      selectedWorkingSets = new String[workingSetObjs.length];
      for (int j = 0; j < workingSetObjs.length; j++) {
        selectedWorkingSets[j] = workingSetObjs[j].getName();
      }
    }
    if (selectedWorkingSets != null) {
      updateWorkingSetsText(selectedWorkingSets);
    }
  }

  /**
   * Retrieves the selected working set objects.
   * 
   * @return the selected working set objects
   */
  private IWorkingSet[] getSelectedWorkingSetObjects() {
    List<IWorkingSet> result = new ArrayList<IWorkingSet>();
    // Names come from the field set by updateWorkingSetsText, through createScopePO.
    XMLResourcesScopePO scopePO = this.createScopePO();
    String[] workingSetNames = scopePO.getSelectedWorkingSets();
    if (workingSetNames != null) {
      for (int i = 0; i < workingSetNames.length; i++) {
        IWorkingSet workingSet = PlatformUI.getWorkbench()
            .getWorkingSetManager().getWorkingSet(workingSetNames[i]);
        // Names that the workbench no longer knows as working sets are dropped, so the result can
        // be shorter than the stored list.
        if (workingSet != null) {
          result.add(workingSet);
        }
      }
    }
    return result.toArray(new IWorkingSet[0]);
  }

  /**
   * Disable all controls on this page.
   */
  public void disableControls() {
    // The three buttons that exist only outside the DITA maps origin are disabled only when they
    // were created.
    if (operationType.getOrigin() != OperationOrigin.DITA_MAPS_MANAGER) {
      currentFileButton.setEnabled(false);
      openedArchivesButton.setEnabled(false);
      projectButton.setEnabled(false);
    }

    workspaceSelectionButton.setEnabled(false);
    openedFilesButton.setEnabled(false);
    ditaMapHierarchyButton.setEnabled(false);
    workingSetsButton.setEnabled(false);
    workingSetsText.setEnabled(false);
    chooseButton.setEnabled(false);
    includeFilesText.setEnabled(false);
    knownXmlOnlyButton.setEnabled(false);
    includeDescendantsButton.setEnabled(false);

    // Showing the panel marks the page as busy while its controls are disabled; enableControls
    // hides it again.
    loadingPanel.setVisible(true);
  }

  /**
   * Enable all controls on this page.
   */
  public void enableControls() {
    EditorManager2 editorManager = Application.getInstance().getEditorManager();

    if (operationType.getOrigin() != OperationOrigin.DITA_MAPS_MANAGER) {
      if (editorManager != null) {
        EditorHandle currentEditor = editorManager.getCurrentEditor();
        // The current file scope can be enabled only when an editor is open. If there is no editor
        // manager, the button's enabled state is left as it was.
        currentFileButton.setEnabled(currentEditor != null);
      }

      projectButton.setEnabled(true);
      openedArchivesButton.setEnabled(true);
    }
    workspaceSelectionButton.setEnabled(true);
    openedFilesButton.setEnabled(true);
    ditaMapHierarchyButton.setEnabled(true);
    workingSetsButton.setEnabled(true);
    // The working sets field and Choose button follow the working sets radio button instead of
    // being enabled outright.
    workingSetsText.setEnabled(workingSetsButton.getSelection());
    chooseButton.setEnabled(workingSetsButton.getSelection());
    includeFilesText.setEnabled(true);
    knownXmlOnlyButton.setEnabled(true);
    includeDescendantsButton.setEnabled(true);

    loadingPanel.setVisible(false);
  }

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    // The container is cast to RefactoringWizardDialog to reach its Next button. While this page
    // is visible the button reads "Preview", and once the page is hidden it goes back to "Next >".
    Button previewButton = ((RefactoringWizardDialog) getContainer()).getButton(IDialogConstants.NEXT_ID);
    if (previewButton != null) {
      previewButton.setText(visible ? translator.getString("Preview") : translator.getString("Next") + " >");
    }
    if (visible) {
      // The page becomes complete only when it is first shown, so the wizard cannot finish before
      // the user has seen the scope.
      this.setPageComplete(true);
    }
  }

  public String getDescription() {
    return translator.getString("Select_affected_resources_refactoring_operation");
  }

  /**
   * Persist scope in options.
   */
  public void persistScope() {
    // Reads the filter pattern saved by an earlier run; the result is null if nothing is stored or
    // the stored object fails the class check.
    String lastFilterPatternUsed = Optional.ofNullable(Options.getInstance().getObjectProperty("xml.refactoring.operations.scope"))
        .filter(e -> e.getClass().isAssignableFrom(XMLResourcesScopePO.class))
        .map(XMLResourcesScopePO.class::cast)
        .map(XMLResourcesScopePO::getFilterPattern)
        .orElse(null);
    XMLResourcesScopePO currentScopePO = this.createScopePO();
    // When the saved pattern differs from the one given through setInitialFilterPattern, the saved
    // one is kept instead of the current text. With initial "*.dita", saved "*.xml" and field
    // "*.dita", the stored scope keeps "*.xml".
    if (lastFilterPatternUsed != null 
        && initialFilterPattern != null
        && !lastFilterPatternUsed.equals(initialFilterPattern)) {
      currentScopePO.setFilterPattern(lastFilterPatternUsed);
    }
    // Store the scope in options.
    Options.getInstance().setObjectProperty("xml.refactoring.operations.scope", 
        currentScopePO);
  }

  /**
   * @return the loading panel.
   */
  public LoadingPanel getLoadingPanel() {
    return loadingPanel;
  }

  @Override
  public boolean canFlipToNextPage() {
    // The page always allows moving to the next page, whatever its completion state.
    return true;
  }

  /**
   * Restore the scope from the options, or use the given scope if it is not null.
   */
  public void restoreSelection (ScopeType initialScope) {
    // The stored option is read as an XMLResourcesScopePO. Its working sets, filter pattern and
    // check box states are restored below even when the initialScope argument replaces its scope.
    XMLResourcesScopePO scopePO = (XMLResourcesScopePO) Options.getInstance().getObjectProperty("xml.refactoring.operations.scope");
    ScopeType scopeEnum = scopePO.getScopeEnum();

    if (initialScope != null) {
      scopeEnum = initialScope;
    }

    // When the matching button was not created for this origin, the workspace selection button is
    // checked instead. For example, a stored PROJECT scope under the DITA maps origin checks that
    // button.
    switch (scopeEnum) {
      case CURRENT_FILE:
        if (currentFileButton != null) {
          currentFileButton.setSelection(true);
        } else {
          workspaceSelectionButton.setSelection(true);
        }
        break;
      case PROJECT:
        if (projectButton != null) {
          projectButton.setSelection(true);
        } else {
          workspaceSelectionButton.setSelection(true);
        }
        break;
      case PROJECT_SELECTION:
        workspaceSelectionButton.setSelection(true);
        break;
      case CURRENT_DITA_MAP_REFERENCED_RESOURCES:
      case CURRENT_DITA_MAP_REFERENCED_RESOURCES_AND_ALL_DESCENDANTS:
        workspaceSelectionButton.setSelection(true);
        break;
      case CURRENT_DITA_MAP:
        ditaMapHierarchyButton.setSelection(true);
        break;
      case OPENED_ARCHIVE:
        if (openedArchivesButton != null) {
          openedArchivesButton.setSelection(true);
        } else {
          workspaceSelectionButton.setSelection(true);
        }
        break;
      case OPENED_FILES:
        openedFilesButton.setSelection(true);
        break;
      case WORKING_SETS:
        workingSetsButton.setSelection(true);
        break;
      default:
        if (currentFileButton != null) {
          currentFileButton.setSelection(true);
        } else {
          workspaceSelectionButton.setSelection(true);
        }
        break;
    }

    // The descendants box applies only to the referenced-resources scopes of the DITA maps origin,
    // so it is shown only there.
    switch (operationType.getOrigin()) {
      case DITA_MAPS_MANAGER:
        includeDescendantsButton.setVisible(true);
        break;
      default:
        includeDescendantsButton.setVisible(false);
    }

    // Restore working sets
    updateWorkingSetsText(scopePO.getSelectedWorkingSets());
    // Restore filter
    String filterPattern = scopePO.getFilterPattern();
    if (filterPattern != null) {
      includeFilesText.setText(filterPattern);
    }

    knownXmlOnlyButton.setSelection(scopePO.isOnlyXMLFiles());
    includeDescendantsButton.setSelection(scopePO.isIncludeAllDescendants());

    // The dependent controls follow the scope as chosen above, before the current editor check
    // below can move the selection to the project button.
    this.updateEnabledState(scopeEnum);

    // Enable the current file scope only when there is a current editor.
    if (operationType.getOrigin() != OperationOrigin.DITA_MAPS_MANAGER) {
      EditorManager2 editorManager = Application.getInstance().getEditorManager();
      if (editorManager != null) {
        EditorHandle currentEditor = editorManager.getCurrentEditor();
        currentFileButton.setEnabled(currentEditor != null);

        // When no editor is open, a restored current file selection moves to the project scope,
        // because the current file button has just been disabled.
        if (currentEditor == null && currentFileButton.getSelection()) {
          currentFileButton.setSelection(false);
          projectButton.setSelection(true);
        }
      }
    }

  }

  /**
   * Enable or disable controls depending on given scope selection.
   * 
   * @param scope The scope.
   */
  private void updateEnabledState(ScopeType scope) {
    // The working sets field and Choose button are enabled only for WORKING_SETS, and the
    // descendants box only for the two referenced-resources scopes.
    workingSetsText.setEnabled(scope == ScopeType.WORKING_SETS);
    chooseButton.setEnabled(scope == ScopeType.WORKING_SETS);
    includeDescendantsButton.setEnabled(
        scope == ScopeType.CURRENT_DITA_MAP_REFERENCED_RESOURCES 
        || scope == ScopeType.CURRENT_DITA_MAP_REFERENCED_RESOURCES_AND_ALL_DESCENDANTS);
  }

  @Override
  public String getHelpPageID() {
    // The help page ID returned to the HelpPageProvider caller.
    return "refactoring-xml-documents";
  }

  /**
   * Disposes the randomize image and the page.
   */
  @Override
  public void dispose() {
    // randomizeImage is null unless createControl showed the randomize warning.
    if (randomizeImage != null) {
      randomizeImage.dispose();
    }
    super.dispose();
  }

  public void setInitialFilterPattern(String initialFilterPattern) {
    // Kept so that persistScope can compare it with the pattern saved in Options.
    this.initialFilterPattern = initialFilterPattern;
    // includeFilesText exists only after createControl, so a non-null pattern requires the
    // controls to be built first. A null pattern leaves the field unchanged.
    Optional.ofNullable(initialFilterPattern)
    .ifPresent(filterPattern -> includeFilesText.setText(filterPattern));
  }

}
