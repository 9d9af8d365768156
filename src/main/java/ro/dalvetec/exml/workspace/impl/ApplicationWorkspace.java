package ro.dalvetec.exml.workspace.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.editor.WSEditor;
import ro.dalvetec.exml.workspace.api.options.WSOptionsStorage;
import ro.dalvetec.exml.workspace.api.util.XMLUtilAccess;

/**
 * The plugin workspace of the main window: opens files and shows messages through the running
 * application and lists the files of the editor area.
 */
public class ApplicationWorkspace extends WorkspaceBase implements PluginWorkspace {

  /**
   * The editor area of the main window.
   */
  private final EditorArea editorArea;

  /**
   * The global object properties.
   */
  private final Map<String, Object> globalProperties = new ConcurrentHashMap<>();

  /**
   * Constructor.
   *
   * @param editorArea The editor area of the main window.
   */
  public ApplicationWorkspace(EditorArea editorArea) {
    this.editorArea = editorArea;
  }

  @Override
  public boolean open(URL url) {
    return ideAccess.openInEditor(url);
  }

  @Override
  public WSEditor getCurrentEditorAccess(int editingArea) {
    // The editor area holds no plugin editor access.
    return null;
  }

  @Override
  public URL[] getAllEditorLocations(int editingArea) {
    List<URL> urls = new ArrayList<>();
    if (editingArea == MAIN_EDITING_AREA) {
      for (int i = 0; i < editorArea.getTabCount(); i++) {
        // Each tab keeps the location of its file as tool tip.
        String location = editorArea.getToolTipTextAt(i);
        if (location != null) {
          try {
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
    return null;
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
  public void setGlobalObjectProperty(String key, Object value) {
    if (value == null) {
      globalProperties.remove(key);
    } else {
      globalProperties.put(key, value);
    }
  }

  @Override
  public Object getGlobalObjectProperty(String key) {
    return globalProperties.get(key);
  }
}
