package ro.dalvetec.exml.editor.xmleditor;

import java.net.URL;

/**
 * An opened editor seen by the transformations run from it.
 */
public interface EditorComponent extends EditorContext {

  /**
   * @return The location of the edited document, <code>null</code> for an untitled one.
   */
  URL getEditorLocation();
}
