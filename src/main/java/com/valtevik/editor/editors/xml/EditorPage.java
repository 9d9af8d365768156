package com.valtevik.editor.editors.xml;

import ro.dalvetec.basic.io.NonCloseableReader;

/**
 * A page of a multi-page editor (the "Text" page, a grid or a tree page).
 */
public interface EditorPage {

  /**
   * @return The id of the page, for example "Text".
   */
  String getPageID();

  /**
   * @param rewindable <code>true</code> for a reader that can be read again.
   * @return A reader over the content shown by the page.
   */
  NonCloseableReader createReader(boolean rewindable);
}
