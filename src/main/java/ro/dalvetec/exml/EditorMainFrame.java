/*
 * Builds and runs the main window of the standalone editor. The constructor first sets up the
 * application, its editor manager and its workspace controller. It then registers every view,
 * toolbar and menu in the view registry under a string key and builds the docking layout manager
 * over a root panel. It starts the workspace plugins, and only after that applies the editor
 * perspective and marks the layout ready. The views, the Document menu and the open action later
 * reach the editor area, the editor manager and the DITA maps manager built here, and quitting
 * saves the layout and the options before the exit handler runs.
 */
package ro.dalvetec.exml;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import ro.dalvetec.ecss.dita.DitaFileUtil;
import ro.dalvetec.ecss.dita.mapeditor.MapEditorLinker;
import ro.dalvetec.ecss.dita.mapeditor.view.MapManagerPanel;
import ro.dalvetec.exml.controllers.HelpController;
import ro.dalvetec.exml.controllers.OptionsController;
import ro.dalvetec.exml.help.BaseHelpPanel;
import ro.dalvetec.exml.layout.DockingLayoutManager;
import ro.dalvetec.exml.layout.toolbars.ToolbarCustomizer;
import ro.dalvetec.exml.layout.toolbars.ToolbarRegistry;
import ro.dalvetec.exml.layoutbase.LayoutData;
import ro.dalvetec.exml.lowmemory.LowMemoryDocumentsCloser;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.options.PerspectivesLayoutInfo;
import ro.dalvetec.exml.perspective.Perspectives;
import ro.dalvetec.exml.project.NewProjectDialog;
import ro.dalvetec.exml.zip.ui.ArchiveBrowserView;
import ro.dalvetec.similarity.reusable.ui.ReusableElementsPanel;
import ro.dalvetec.ui.application.ApplicationDockableBarManager;
import ro.dalvetec.ui.application.MainWindow;
import ro.dalvetec.ui.application.StatusListener;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.ui.application.menu.SortMenu;

/**
 * The main frame of the XML editor: an editor area in the middle of the views, toolbars and
 * menus that the docking layout manager lays out.
 */
public class EditorMainFrame extends MainWindow {
  private static final long serialVersionUID = 1L;

  /**
   * The option of the layout of the perspectives.
   */
  private static final String LAYOUT_INFO_OPTION = "perspectives.layout.info";

  /**
   * The views, toolbars and menus.
   */
  private final ViewRegistry viewRegistry = new ViewRegistry();

  /**
   * The editor area.
   */
  private final EditorArea editorArea = new EditorArea();

  /**
   * The layout manager.
   */
  private final DockingLayoutManager layoutManager;

  /**
   * The help actions.
   */
  private final HelpController helpController;

  /**
   * The options actions.
   */
  private final OptionsController optionsController;

  /**
   * The Results view.
   */
  private final ResultsView resultsView = new ResultsView();

  /**
   * The DITA Maps Manager, where the maps open.
   */
  private final MapManagerPanel mapsManager;

  /**
   * Constructor.
   *
   * @param fd The descriptor of the editor.
   * @param exitHandler Called when the frame quits.
   * @param startupOptions The start-up options.
   * @param statusListener Notified about the progress, may be <code>null</code>.
   * @param args The command line arguments.
   */
  public EditorMainFrame(EditorFrameDescriptor fd, ExitHandler exitHandler,
      StartupOptions startupOptions, StatusListener statusListener, String[] args) {
    super(fd, exitHandler, startupOptions, statusListener, false, false, args);
    // The application becomes the global instance before anything else is built, since the
    // actions, views and error reports reach it through Application.getInstance().
    StandaloneApplication application = new StandaloneApplication(this);
    Application.setInstance(application);
    // The workspace controller over the editor area, for the views and the AI functions.
    EditorAreaManager editorManager = new EditorAreaManager(editorArea);
    // One workspace controller serves the whole frame: it supplies the project panel, the DITA
    // maps view, the Similar Content view and the New Project dialog, and it is also the
    // application's workspace controller.
    StandaloneWorkspaceController workspaceController = new StandaloneWorkspaceController(editorManager);
    application.setWorkspaceController(workspaceController);
    // The open editors, for the validation and the quick fixes.
    application.setEditorManager(editorManager);
    // Unmodified documents are unloaded when the memory runs low.
    LowMemoryDocumentsCloser.install(editorManager, workspaceController.getIndependentEditorManager());
    // The open documents are checked for changes made outside whenever the frame is activated.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowActivated(WindowEvent e) {
        // Runs on every activation of the frame, including each return from another window, so
        // documents changed on disk in the meantime are checked.
        editorManager.checkForChanges();
      }
    });
    // Plugins and views reach the main window through its workspace.
    ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider.setPluginWorkspace(
        new ro.dalvetec.exml.workspace.impl.ApplicationWorkspace(editorArea, () -> editorManager.saveAll(false),
            workspaceController.getProjectManager()));
    // An absent option fails the instanceof test too, so a first start and an option of another
    // type both get a fresh layout info, and later reads of the option find a
    // PerspectivesLayoutInfo.
    if (!(Options.getInstance().getObjectProperty(LAYOUT_INFO_OPTION) instanceof PerspectivesLayoutInfo)) {
      // The layout the user changes and keeps.
      Options.getInstance().setObjectProperty(LAYOUT_INFO_OPTION,
          new PerspectivesLayoutInfo(false, false, "", ""));
    }
    // The listener is optional; progress is reported at 20 here and at 60 once the menus exist.
    if (statusListener != null) {
      statusListener.reportStatus(messages.getString("Creating_layout"), 20);
    }

    ApplicationAction openAction = new ApplicationAction(messages, "File_Open", "File", true) {
      @Override
      protected void exe(ActionEvent e) {
        // A fresh chooser is made on each run, so it opens in its default folder rather than the
        // last one used.
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(EditorMainFrame.this) == JFileChooser.APPROVE_OPTION) {
          try {
            // MalformedURLException is an IOException, so a bad file URL ends in the same error
            // report as a failed open.
            URL chosen = chooser.getSelectedFile().toURI().toURL();
            if (ro.dalvetec.exml.zip.ArchiveUtilHolder.getArchiveUtil().hasArchiveExtension(chooser.getSelectedFile())) {
              // In an archive, the user chooses the entry to open.
              chosen = ro.dalvetec.exml.zip.ArchiveBrowserDialog.getInstance().chooseArchive(chosen);
            }
            // A null from the archive dialog opens nothing.
            if (chosen != null) {
              handleOpen(chosen);
            }
          } catch (IOException ex) {
            Application.getInstance().showErrorMessage(ex);
          }
        }
      }
    };
    ApplicationAction exitAction = new ApplicationAction(messages, "File_Exit", "File") {
      @Override
      protected void exe(ActionEvent e) {
        // Uses handleQuit, so quitting from the menu saves the layout and the options like any
        // other call of it.
        handleQuit();
      }
    };
    // Created before the menus because the Help menu is filled from it, and kept for handleAbout.
    helpController = new HelpController(this, null, fd);

    // The editor area fills the middle of the layout.
    viewRegistry.register("Editor", null, new BaseHelpPanel(new JComponent[] {editorArea}, null));
    // The File toolbar.
    JButton openButton = new JButton(openAction);
    // A button built on the action shares the action's label and enabled state, so the toolbar and
    // File > Open stay in step.
    viewRegistry.register("File", null, new BaseHelpPanel(new JComponent[] {openButton}, null));
    // The Project view, showing the current project.
    viewRegistry.register("Project", null,
        new BaseHelpPanel(new JComponent[] {workspaceController.getProjectPanel()}, null));
    // The Archive Browser view.
    viewRegistry.register("Archive_Browser", null,
        new BaseHelpPanel(new JComponent[] {new ArchiveBrowserView()}, null));
    // The DITA Maps Manager view, linked with the editor.
    mapsManager = workspaceController.getMapEditorView();
    // This key must stay equal to the one handleOpen passes to showFrame, or opening a map would
    // not bring this view forward.
    viewRegistry.register("DITA_Maps_Manager", null,
        new BaseHelpPanel(new JComponent[] {mapsManager}, null));
    // The linker is not stored; it is built once for the life of the frame over the maps manager
    // and the editor manager.
    new MapEditorLinker(mapsManager, editorManager);

    // The Results view.
    viewRegistry.register("Results", null,
        new BaseHelpPanel(new JComponent[] {resultsView}, null));
    // The Similar Content view, which finds reusable content and lists it in the Results view.
    viewRegistry.register("Similar_Content", null, new BaseHelpPanel(new JComponent[] {
        new ReusableElementsPanel(workspaceController, resultsView)}, null));
    // The Image Preview view, synchronized with the current editor when activated.
    viewRegistry.register("Image_preview", null,
        new ro.dalvetec.exml.editor.imagepreview.DockablePreview(
            () -> editorArea.getSelectedComponent() instanceof ro.dalvetec.exml.editor.PreviewEditorHost
                ? (ro.dalvetec.exml.editor.PreviewEditorHost) editorArea.getSelectedComponent() : null));

    // The views where a Markdown page docks its preview and its review panel.
    viewRegistry.register("Markdown_Preview", null,
        new BaseHelpPanel(new JComponent[] {editorArea.getViewerHolder("Markdown_Preview")}, null));
    viewRegistry.register("Review", null,
        new BaseHelpPanel(new JComponent[] {editorArea.getViewerHolder("Review")}, null));
    // The Dynamic Help view, showing the help page of the focused part.
    viewRegistry.register("Dynamic_Help", null, new ro.dalvetec.exml.help.DynamicHelpPanel(this::getHelpPageID));
    // The Properties view, showing the properties the Archive Browser computes.
    viewRegistry.register("Properties", null, new BaseHelpPanel(
        new JComponent[] {ro.dalvetec.exml.editor.properties.EditorProperties.getInstance()}, null));
    // The Resource Hierarchy/Dependencies view, showing the modules the selected document refers.
    ro.dalvetec.exml.modules.hierarchy.ResourceHierarchyView hierarchyView =
        new ro.dalvetec.exml.modules.hierarchy.ResourceHierarchyView();
    // Each change in the editor area, such as a switch of the selected editor, shows the hierarchy
    // of the URL now selected.
    editorArea.addChangeListener(e -> hierarchyView.showHierarchy(editorArea.getSelectedURL()));
    viewRegistry.register("Resource_hierarchy_dependencies", null,
        new BaseHelpPanel(new JComponent[] {hierarchyView}, null));

    // The root panel is both the content pane and the container that the bar manager and the
    // layout manager lay everything out in.
    JPanel root = new JPanel(new BorderLayout());
    setContentPane(root);
    ApplicationDockableBarManager barManager = new ApplicationDockableBarManager(this, root);
    // Built after every view except the menu bar has been registered; the descriptor's layout
    // prefix is passed on with the registry.
    layoutManager = new DockingLayoutManager(viewRegistry, this, root, barManager,
        new ToolbarRegistry(), new ToolbarCustomizer(), fd.getLayoutPrefix());
    layoutManager.setLayoutData(new LayoutData());

    // The menus: the layout manager installs them as the menu bar.
    SortMenu fileMenu = new SortMenu(messages.getString("File"), null);
    // File > New > Project.
    SortMenu newMenu = new SortMenu(messages.getString("New"), null);
    new ApplicationAction(messages, "Project", "File") {
      @Override
      protected void exe(ActionEvent e) {
        NewProjectDialog.getInstance().showDialog(workspaceController);
      }
    }.addToMenu(newMenu, KeyEvent.VK_P);
    // File > New > the New document chooser.
    new ApplicationAction(messages, "New_file", "File") {
      @Override
      protected void exe(ActionEvent e) {
        // newDocument runs both dialogs and creates the file; the editor manager is handed on so
        // it can open the new document.
        newDocument(editorManager);
      }
    }.addToMenu(newMenu, KeyEvent.VK_N);
    fileMenu.add(newMenu);
    // The same open action as the toolbar button, so both open files the same way, archives
    // included.
    openAction.addToMenu(fileMenu, KeyEvent.VK_O);
    // File > Save: the selected editor saves its document.
    new ApplicationAction(messages, "Save", "File") {
      @Override
      protected void exe(ActionEvent e) {
        ro.dalvetec.exml.editor.BaseEditor selected = editorManager.getSelectedEditor();
        // Nothing is saved when no editor is selected.
        if (selected != null) {
          selected.save();
        }
      }
    }.addToMenu(fileMenu, KeyEvent.VK_S);
    fileMenu.addSeparator();
    exitAction.addToMenu(fileMenu, KeyEvent.VK_X);
    // The Options menu, as the diff frames build it.
    optionsController = new OptionsController(null, fd);
    // The options pages are initialized before the Preferences action goes into the Options menu
    // below.
    optionsController.getOptionsPageManager().initialize();
    // The Document menu: the actions of the selected editor.
    SortMenu documentMenu = new SortMenu(messages.getString("Document"), null);
    // Refilled on each change of the editor area, so the menu lists the actions of the editor now
    // selected; the direct call below fills it once for the state at start-up.
    editorArea.addChangeListener(e -> fillDocumentMenu(documentMenu));
    fillDocumentMenu(documentMenu);
    SortMenu optionsMenu = new SortMenu(messages.getString("Options"), null);
    optionsController.getPreferencesAction().addToMenu(optionsMenu, KeyEvent.VK_P);
    SortMenu windowMenu = new SortMenu(messages.getString("Window"), null);
    // Reads layoutManager, so this has to stay after the layout manager is assigned.
    layoutManager.getViewCatalog().getShowViewAction().addToMenu(windowMenu, KeyEvent.VK_V);
    SortMenu helpMenu = new SortMenu(messages.getString("Help"), null);
    populateHelpMenu(helpController, helpMenu);
    // Registered after the layout manager was built, under the key Menu_bar, with the menus in
    // File, Document, Options, Window, Help order.
    viewRegistry.register("Menu_bar", null,
        new BaseHelpPanel(new SortMenu[] {fileMenu, documentMenu, optionsMenu, windowMenu, helpMenu}, null));

    if (statusListener != null) {
      statusListener.reportStatus(messages.getString("Creating_layout"), 60);
    }
    // The workspace plugins start before the layout is applied, so they can choose it.
    for (ro.dalvetec.exml.plugin.PluginDescriptor plugin : ro.dalvetec.exml.plugin.PluginManager.getInstance()
        .getPluginDescriptors()) {
      // Every WorkspaceAccess extension of every plugin is checked; an extension of another type
      // is skipped without any report.
      for (ro.dalvetec.exml.plugin.PluginDescriptor.PluginExtensionDescription extension
          : plugin.getExtensions("WorkspaceAccess")) {
        // Each started extension gets the workspace set near the start of this constructor, cast
        // to the standalone workspace type.
        if (extension.getPluginExtension() instanceof ro.dalvetec.exml.plugin.workspace.WorkspaceAccessPluginExtension) {
          ((ro.dalvetec.exml.plugin.workspace.WorkspaceAccessPluginExtension) extension.getPluginExtension())
              .applicationStarted((ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace)
                  ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider.getPluginWorkspace());
        }
      }
    }
    // The perspective is set and then the layout is marked ready; both come after every view and
    // every plugin is in place.
    layoutManager.setPerspective(Perspectives.EDITOR);
    layoutManager.markLayoutReady();
    // A preferred size of 1000 by 700 is what pack gives the frame, and a null argument to
    // setLocationRelativeTo centers it on the screen.
    setPreferredSize(new Dimension(1000, 700));
    pack();
    setLocationRelativeTo(null);
  }

  /**
   * @return The editor area.
   */
  public EditorArea getEditorArea() {
    return editorArea;
  }

  /**
   * @return The Results view.
   */
  public ResultsView getResultsView() {
    return resultsView;
  }

  /**
   * @return The layout manager.
   */
  public DockingLayoutManager getLayoutManager() {
    return layoutManager;
  }

  /**
   * Creates a document from the template chosen in the New document dialog, in the file the user
   * names, and opens it.
   *
   * @param editorManager Opens the new document.
   */
  private void newDocument(ro.dalvetec.exml.editor.EditorManager editorManager) {
    ro.dalvetec.exml.editor.template.TemplateChooserDialog dialog =
        ro.dalvetec.exml.editor.template.TemplateChooserDialog.create();
    // Both dialogs must be confirmed; a cancel at either one leaves nothing created.
    if (dialog.showDialog() == ro.dalvetec.ui.application.BaseDialog.RESULT_OK) {
      JFileChooser chooser = new JFileChooser();
      // The save chooser starts with the name the template dialog proposes, which the user may
      // change.
      chooser.setSelectedFile(new java.io.File(dialog.getFileName()));
      if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        try {
          // The chosen file is passed as the text of its file URL, such as file:/home/docs/a.xml.
          ro.dalvetec.exml.editor.pagetext.newfile.TemplateFileCreator.createFromTemplate(editorManager, null, null,
              dialog.getSelectedTemplate(), chooser.getSelectedFile().toURI().toURL().toExternalForm(), null);
        } catch (IOException ex) {
          Application.getInstance().showErrorMessage(ex);
        }
      }
    }
  }

  /**
   * Fills the Document menu with the actions of the selected editor: those of a text editor or of
   * the current page, or the XML editor's with Validate and Validate with.
   *
   * @param menu The Document menu.
   */
  private void fillDocumentMenu(javax.swing.JMenu menu) {
    // Emptied first, so items of the editor selected before do not stay.
    menu.removeAll();
    java.awt.Component selected = editorArea.getSelectedComponent();
    java.util.List<?> actions = java.util.Collections.emptyList();
    // The first matching case wins: a text editor, a text page editor, an editor whose current
    // page is an AbstractEditorPage, then the XML editor; anything else, including no selection,
    // leaves the list empty.
    if (selected instanceof ro.dalvetec.exml.editor.TextEditor) {
      actions = ((ro.dalvetec.exml.editor.TextEditor) selected).getPluggableMenuActions();
    } else if (selected instanceof ro.dalvetec.exml.editor.TextPageEditor) {
      actions = ((ro.dalvetec.exml.editor.TextPageEditor) selected).getPage().getPluggableMenuActions();
    } else if (selected instanceof ro.dalvetec.exml.editor.BaseEditor && ((ro.dalvetec.exml.editor.BaseEditor) selected)
        .getCurrentPage() instanceof ro.dalvetec.exml.editor.AbstractEditorPage) {
      actions = ((ro.dalvetec.exml.editor.AbstractEditorPage) ((ro.dalvetec.exml.editor.BaseEditor) selected)
          .getCurrentPage()).getPluggableMenuActions();
    } else if (selected instanceof ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor) {
      ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor xmlEditor =
          (ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor) selected;
      // The editor's actions are copied into a new list, so adding Validate and Validate with does
      // not change the editor's own list.
      java.util.List<Object> xmlActions = new java.util.ArrayList<>(xmlEditor.getEditorActions());
      // The two validation actions are added only when the text page is an XmlTextPage, since both
      // run through its validation manager.
      if (xmlEditor.getTextPage() instanceof ro.dalvetec.exml.editor.xmleditor.text.XmlTextPage) {
        ro.dalvetec.exml.editor.validate.ValidationManager validation =
            ((ro.dalvetec.exml.editor.xmleditor.text.XmlTextPage) xmlEditor.getTextPage()).getValidationManager();
        xmlActions.add(new ApplicationAction(messages, "Validate", "Document") {
          @Override
          protected void exe(ActionEvent e) {
            try {
              validation.startValidationAsync(0);
            } catch (ro.dalvetec.exml.editor.validate.ValidationStartException ex) {
              // Another operation holds the document; the user was told.
            }
          }
        });
        xmlActions.add(new ApplicationAction(messages, "Validate_with", "Document", true) {
          @Override
          protected void exe(ActionEvent e) {
            validation.validateWithExternalSchema();
          }
        });
      }
      actions = xmlActions;
    }
    // Only menu items and actions are added; any other object in the list is left out.
    for (Object action : actions) {
      if (action instanceof javax.swing.JMenuItem) {
        menu.add((javax.swing.JMenuItem) action);
      } else if (action instanceof javax.swing.Action) {
        menu.add((javax.swing.Action) action);
      }
    }
    // With no items, as when nothing is selected, the menu is disabled rather than shown empty.
    menu.setEnabled(menu.getItemCount() > 0);
  }

  @Override
  public void handleOpen(URL url) {
    try {
      // The choice rests on the path of the URL alone, as isMapFile judges it: a map opens in the
      // maps manager, whose view is then shown, and everything else opens in the editor area.
      if (DitaFileUtil.isMapFile(url.getPath())) {
        mapsManager.openMap(url);
        layoutManager.getDockingContainer().showFrame("DITA_Maps_Manager", true);
      } else {
        editorArea.open(url);
      }
    } catch (IOException e) {
      Application.getInstance().showErrorMessage(e);
    }
  }

  /**
   * @return The help page of the innermost focused part that has one, <code>null</code> if none.
   */
  @Override
  public String getHelpPageID() {
    // The search starts at the component holding the keyboard focus; when no component of this
    // program has the focus that is null, and the method returns null.
    java.awt.Component c = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    // Walks up the parents, so the innermost provider with a page wins; for example, a field
    // inside a panel that provides a page gives that panel's page, unless the field provides one
    // itself.
    for (; c != null; c = c.getParent()) {
      if (c instanceof ro.dalvetec.ui.application.HelpPageProvider
          && ((ro.dalvetec.ui.application.HelpPageProvider) c).getHelpPageID() != null) {
        return ((ro.dalvetec.ui.application.HelpPageProvider) c).getHelpPageID();
      }
    }
    return null;
  }

  @Override
  public boolean handleQuit() {
    // The layout is saved before the configuration is written, and both happen before the exit
    // handler, which may end the program; the result is always true.
    super.handleQuit();
    layoutManager.saveCurrentLayout();
    Options.getInstance().dumpConfigurationNow();
    exitHandler.handleExit();
    return true;
  }

  @Override
  public void handleAbout() {
    // The About and Preferences actions are run directly with a null event.
    helpController.getAboutAction().actionPerformed(null);
  }

  @Override
  public void handlePrefs() {
    optionsController.getPreferencesAction().actionPerformed(null);
  }
}
