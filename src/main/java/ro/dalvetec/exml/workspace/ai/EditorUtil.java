package ro.dalvetec.exml.workspace.ai;

import java.io.File;
import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.SAIDEAccess;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorInstance;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.project.ProjectController;

/**
 * Utility class for editor operations.
 */
public final class EditorUtil {

  private EditorUtil() {
    // Not used.
  }

  /**
   * Resolve a system ID (or relative path) against a base URL. Relative paths that are not
   * absolute files are resolved after converting backslashes to forward slashes, any other
   * system ID is converted directly into a URL.
   * 
   * @param baseURL  The base URL used to resolve the systemID.
   * @param systemID The system identifier or relative URL to resolve.
   * @return The resolved URL.
   */
  public static URL toResolvedURL(URL baseURL, String systemID) {
    URL resolvedURL;
    boolean mayContainWindowsPathElements = URLUtil.isRelativePath(systemID);
    // Only relative paths that are not absolute files are resolved against the base. Backslashes
    // are turned into slashes first, so "dir\a.xml" resolves as "dir/a.xml".
    if(mayContainWindowsPathElements
        && !new File(systemID).isAbsolute()) {
      // The resolving method must be called for relative paths.
      String systemIDWithForwardSlashes = systemID.replace('\\', '/');
      resolvedURL = URLUtil.resolveRelativeSystemIDs(baseURL, systemIDWithForwardSlashes);
    } else {
      resolvedURL = URLUtil.convertToURL(systemID);
    }
    
    return resolvedURL;
  }

  /**
   * Returns null when the application is not SAIDEAccess or has no workspace controller.
   */
  public static EditorManager getEditorController() {
    EditorManager toReturn = null;
    Application application = Application.getInstance();
    if (application instanceof SAIDEAccess) {
      ProjectController wc = ((SAIDEAccess) application).getWorkspaceController();
      if (wc != null) {
        toReturn = wc.getEditorManager();
      }
    }
    return toReturn;
  }

  /**
   * @return the selected editor.
   */
  public static BaseEditor getSelectedEditor() {
    EditorManager editorController = getEditorController();
    BaseEditor toReturn = null;
    if (editorController != null) {
      toReturn = editorController.getSelectedEditor();
    }
    return toReturn;
  }

  /**
   * documentURL must not be null. Editors are looked up by its external form, so the URL must
   * match that string exactly.
   */
  public static BaseEditor getEditorForURL(URL documentURL) {
    BaseEditor toReturn = null;
    EditorManager wc = getEditorController();
    if (wc != null) {
      EditorInstance editor = wc.getEditor(documentURL.toExternalForm());
      if (editor != null) {
        toReturn = editor.getEditor(false);
      }
    }
    return toReturn;
  }
}
