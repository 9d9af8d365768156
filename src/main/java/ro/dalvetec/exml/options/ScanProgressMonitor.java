package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Archive".
 */
public class ScanProgressMonitor extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ScanProgressMonitor() {
    super(translator.getString("Archive"), "key.archive.option.pane");
  }
}
