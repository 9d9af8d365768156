/*
 * Lets an editor ask the place that holds it whether a location is already open there.
 */
package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * What an editor asks of the place that holds it, instead of the editor manager (the comparison
 * editors are held by their comparison, not by the editing area).
 */
public interface EditorConfig {

  /**
   * @param editor The editor that asks.
   * @param location A document location.
   *
   * @return <code>true</code> if the location is open in another editor of the same place.
   */
  default boolean isAlreadyOpened(Editor editor, URL location) {
    // By default nothing counts as already open, so a holder of several editors must override
    // this.
    return false;
  }
}
