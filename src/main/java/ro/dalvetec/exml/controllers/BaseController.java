/*
 * Holds what every main-frame controller shares: the editor manager it acts on and the plugin
 * extension that contributed it. Both are set once in the constructor and never change, and either
 * may be null. Subclasses read the protected fields directly, while only the editor manager has a
 * public getter.
 */
package ro.dalvetec.exml.controllers;

import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.PluginExtension;

/**
 * The base of the controllers of the main frame: the editors they act on and the plugin
 * extension that contributes them, if any.
 */
public class BaseController {
  /**
   * The editors, may be <code>null</code>.
   */
  protected final EditorManager editorManager;

  /**
   * The plugin extension that contributes the controller, <code>null</code> for a built-in one.
   */
  protected final PluginExtension pluginExtension;

  /**
   * @param editorManager The editors, may be <code>null</code>.
   * @param pluginExtension The contributing plugin extension, may be <code>null</code>.
   */
  public BaseController(EditorManager editorManager, PluginExtension pluginExtension) {
    this.editorManager = editorManager;
    this.pluginExtension = pluginExtension;
  }

  /**
   * @return The editors, may be <code>null</code>.
   */
  public EditorManager getEditorManager() {
    return editorManager;
  }
}
