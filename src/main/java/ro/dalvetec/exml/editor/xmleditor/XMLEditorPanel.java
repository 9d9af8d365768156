package ro.dalvetec.exml.editor.xmleditor;

import java.awt.Component;

/**
 * The panel of the XML editor: the parent of the dialogs it opens.
 */
public interface XMLEditorPanel {
  /**
   * @return The component the dialogs are shown over.
   */
  Component getComponent();
}
