/*
 * Holds an editor state. It gives out element content settings that are built from the state once,
 * on first request, and text settings that are built anew on each call. With no state, or when the
 * state builds no element settings, the element settings are a new ElementStateMap built with
 * true.
 */
package ro.dalvetec.ui.tree;

import ro.dalvetec.contentcompletion.xml.Context;
import ro.dalvetec.exml.serialize.state.ContentSettings;
import ro.dalvetec.exml.serialize.state.EditorState;
import ro.dalvetec.exml.serialize.state.ElementStateMap;

/**
 * Gives a formatter the content settings of the elements it meets, from an editor state. The
 * element settings are built once, on first use.
 */
public class TreeStateHandler {

  private final EditorState state;
  private ElementStateMap elementStates;

  /**
   * @param state The editor state, may be <code>null</code> for no settings.
   */
  public TreeStateHandler(EditorState state) {
    this.state = state;
  }

  /**
   * @return The content settings of the elements, empty without an editor state.
   */
  public synchronized ElementStateMap getElementStates() {
    // Synchronized, so concurrent first calls build the map only once and every caller gets the
    // same instance.
    if (elementStates == null) {
      elementStates = state != null ? state.createElementStates() : null;
      // Also covers a state that returns null, so this method never returns null.
      if (elementStates == null) {
        elementStates = new ElementStateMap(true);
      }
    }
    return elementStates;
  }

  /**
   * @param context The context of a text.
   *
   * @return The content settings of the text, <code>null</code> to use those of its element.
   */
  public ContentSettings getTextStates(Context context) {
    // Nothing is cached here: each call asks the state again.
    return state != null ? state.createTextStates(context) : null;
  }
}
