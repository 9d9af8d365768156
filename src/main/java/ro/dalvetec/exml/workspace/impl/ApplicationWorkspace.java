/*
 * Gives plugins the workspace of the main window. Files open in the editor area, while views,
 * messages and the parent frame go through the running application. Options, validation and
 * refactoring are served by objects built once with the workspace. Editor change listeners are
 * wrapped in Swing ChangeListeners kept by the plugin listener so removal can find them. Global
 * object properties sit in an in-memory map, except PersistentObject values, which go to the
 * application options; reads check the map first, then the options.
 */
package ro.dalvetec.exml.workspace.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.event.ChangeListener;

import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.SAIDEAccess;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.documents.DocumentSaver;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.workspace.api.editor.WSEditor;
import ro.dalvetec.exml.workspace.api.listeners.WSEditorChangeListener;
import ro.dalvetec.exml.workspace.api.options.WSOptionsStorage;
import ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace;
import ro.dalvetec.exml.workspace.api.standalone.project.ProjectManager;
import ro.dalvetec.exml.workspace.api.util.XMLUtilAccess;
import ro.dalvetec.exml.workspace.api.util.refactor.XMLRefactorUtilAccess;
import ro.dalvetec.exml.workspace.api.util.validation.ValidationUtilAccess;
import ro.dalvetec.exml.workspace.doctype.ApplicationOptionsBackend;
import ro.dalvetec.exml.workspace.impl.editor.WSEditorAdapter;
import ro.dalvetec.exml.xmlrefactory.XMLRefactoringRegistry;
import ro.dalvetec.options.PersistentObject;

/**
 * The plugin workspace of the main window: opens and saves the files of the editor area, shows
 * messages through the running application and lists the files of the editor area.
 */
public class ApplicationWorkspace extends AbstractWorkspace implements StandalonePluginWorkspace {

  /**
   * The editor area of the main window.
   */
  private final EditorArea editorArea;

  /**
   * The global object properties.
   */
  private final Map<String, Object> globalProperties = new ConcurrentHashMap<>();

  /**
   * The project of the main window.
   */
  private final ProjectManager projectManager;

  /**
   * The listeners of the editor area, by the editor change listener they notify.
   */
  private final Map<WSEditorChangeListener, ChangeListener> editorListeners = new ConcurrentHashMap<>();

  /**
   * Validates documents for plugins.
   */
  private final ValidationUtilAccess validationUtil = new ValidationUtilImpl();

  /**
   * Runs the XML refactoring operations for plugins.
   */
  private final XMLRefactorUtilAccess refactorUtil = new RefactorUtilImpl(new XMLRefactoringRegistry());

  /**
   * The options of plugins: the application options, through the document type storage.
   */
  private final WSOptionsStorage optionsStorage = ApplicationOptionsBackend.createStorage(getClass().getClassLoader());

  /**
   * Constructor.
   *
   * @param editorArea The editor area of the main window.
   * @param documentSaver Saves the modified documents of the editor area.
   * @param projectManager The project of the main window.
   */
  public ApplicationWorkspace(EditorArea editorArea, DocumentSaver documentSaver, ProjectManager projectManager) {
    // Documents open in the editor area, which has no closing of its own.
    super((url, framework, viewMode) -> {
      // The opener opens the URL in the editor area and returns it unchanged as the opened
      // location. The framework and view mode are ignored.
      editorArea.open(url);
      return url;
    }, documentSaver, null, null);
    this.editorArea = editorArea;
    this.projectManager = projectManager;
  }

  @Override
  public void showView(String viewID, boolean requestFocus) {
    // Showing calls the application directly, while hiding and querying work only when it is an
    // SAIDEAccess.
    ideAccess.showDockableView(viewID, requestFocus);
  }

  @Override
  public void hideView(String viewID) {
    // When the application is not an SAIDEAccess, the call does nothing.
    if (ideAccess instanceof SAIDEAccess) {
      ((SAIDEAccess) ideAccess).hideDockableView(viewID);
    }
  }

  @Override
  public boolean isViewShowing(String viewID) {
    // Reports false whenever the application is not an SAIDEAccess.
    return ideAccess instanceof SAIDEAccess && ((SAIDEAccess) ideAccess).isDockableViewShown(viewID);
  }

  @Override
  public void addEditorChangeListener(WSEditorChangeListener listener, int editingArea) {
    // Listeners for any other editing area are not registered or stored, so removing them later
    // does nothing.
    if (editingArea == MAIN_EDITING_AREA) {
      // A selection change in the editor area is the selection of its editor.
      ChangeListener selection = e -> listener.editorSelected(editorArea.getSelectedURL());
      // Registering the same plugin listener again replaces the stored wrapper in the map.
      editorListeners.put(listener, selection);
      editorArea.addChangeListener(selection);
    }
  }

  @Override
  public void removeEditorChangeListener(WSEditorChangeListener listener, int editingArea) {
    // The editing area is not checked here; whatever wrapper was stored for the listener is
    // unregistered.
    ChangeListener selection = editorListeners.remove(listener);
    if (selection != null) {
      editorArea.removeChangeListener(selection);
    }
  }

  @Override
  public ProjectManager getProjectManager() {
    return projectManager;
  }

  @Override
  public WSEditor getCurrentEditorAccess(int editingArea) {
    // The selected editor of the editor area.
    java.awt.Component selected = editingArea == MAIN_EDITING_AREA ? editorArea.getSelectedComponent() : null;
    // Only an EditorBase is wrapped, serving as both editor and pages holder, with no scenario
    // invoker. Any other component, or another area, gives null, and each call builds a new
    // adapter.
    return selected instanceof EditorBase ? new WSEditorAdapter((EditorBase) selected, (EditorBase) selected, null) : null;
  }

  @Override
  public URL[] getAllEditorLocations(int editingArea) {
    List<URL> urls = new ArrayList<>();
    if (editingArea == MAIN_EDITING_AREA) {
      // Tabs are read in order, so the result follows the tab order of the editor area.
      for (int i = 0; i < editorArea.getTabCount(); i++) {
        // Each tab keeps the location of its file as tool tip.
        String location = editorArea.getToolTipTextAt(i);
        if (location != null) {
          try {
            // A tool tip that is not a URL is skipped, so tabs without a file location are left
            // out. The result may be empty but is never null.
            urls.add(new URL(location));
          } catch (MalformedURLException e) {
            // Not a file tab.
          }
        }
      }
    }
    return urls.toArray(new URL[0]);
  }

  @Override
  public WSOptionsStorage getOptionsStorage() {
    return optionsStorage;
  }

  @Override
  public Object getParentFrame() {
    return ideAccess.getParentFrame();
  }

  @Override
  public void showErrorMessage(String message) {
    ideAccess.showErrorMessage(message);
  }

  @Override
  public void showInformationMessage(String message) {
    ideAccess.showInfoMessage(message);
  }

  @Override
  public XMLUtilAccess getXMLUtilAccess() {
    return null;
  }

  @Override
  public ValidationUtilAccess getValidationUtilAccess() {
    return validationUtil;
  }

  @Override
  public XMLRefactorUtilAccess getXMLRefactorUtilAccess() {
    return refactorUtil;
  }

  @Override
  public void setGlobalObjectProperty(String key, Object value) {
    // A PersistentObject goes only to the options, not the map, and a later read finds it there
    // when the map has no entry for the key.
    if (value instanceof PersistentObject) {
      // An option of the application, such as the layout of the perspectives.
      Options.getInstance().setObjectProperty(key, (PersistentObject) value);
    } else if (value == null) {
      // Null clears the key from both the map and the options, so a later read gives whatever the
      // options then return.
      globalProperties.remove(key);
      Options.getInstance().setObjectProperty(key, (PersistentObject) null);
    } else {
      // Any other value lives only in memory for as long as this workspace does.
      globalProperties.put(key, value);
    }
  }

  @Override
  public Object getGlobalObjectProperty(String key) {
    Object value = globalProperties.get(key);
    // A map entry shadows an options value stored under the same key.
    return value != null ? value : Options.getInstance().getObjectProperty(key);
  }
}
