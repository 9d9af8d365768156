/*
 * Options-tree page labelled with the translated "Archive" string and a fixed key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Archive".
 */
public class ArchivePage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ArchivePage() {
    super(translator.getString("Archive"), "key.archive.option.pane");
  }
}
