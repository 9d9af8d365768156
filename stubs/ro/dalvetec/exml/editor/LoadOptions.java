/*
 * Stand-in for the editor page framework (kind 2): the options of loading a page.
 */
package ro.dalvetec.exml.editor;

/**
 * How a page is loaded.
 */
public class LoadOptions {

  /** The file size kind, one of the PageHost constants. */
  public int fileSizeType = PageHost.NORMAL_FILE_SIZE;
}
