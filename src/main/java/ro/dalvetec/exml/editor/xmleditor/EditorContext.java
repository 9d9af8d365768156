package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.ecss.persistance.CSSDescriptorPO;

/**
 * What a transformation knows about the document it runs on.
 */
public interface EditorContext {

  /**
   * @return The CSS stylesheets of the document: those of its framework and those it associates
   *         itself (<code>xml-stylesheet</code> instructions), may be <code>null</code>.
   */
  CSSDescriptorPO[] getCSSDescriptors();
}
