package com.valtevik.editor.editors;

/**
 * An editor part that is, or wraps, a base text editor of the plugin.
 */
public interface IOxygenBaseEditor {

  /**
   * @return The base text editor.
   */
  OxygenBaseEditor getOxygenBaseEditor();
}
