/*
 * Stand-in for the editor page framework (kind 2): what lays out the components of an editor
 * page, with the file size kinds the page loading options use.
 */
package ro.dalvetec.exml.editor;

import javax.swing.JComponent;

/**
 * Lays out the components of an editor page.
 */
public interface PageHost {

  /** A file of normal size. */
  int NORMAL_FILE_SIZE = 0;
  /** A large file: loaded as a stream, without extra processing. */
  int LARGE_FILE_SIZE = 1;

  /**
   * @param component The main component of the page.
   */
  void setMainComponent(JComponent component);
}
