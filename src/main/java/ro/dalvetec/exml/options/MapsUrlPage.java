/*
 * Declares the URLs preferences page as an options tree node with a translated title and a fixed
 * key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "URLs".
 */
public class MapsUrlPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public MapsUrlPage() {
    super(translator.getString("URLs"), "key.maps.urls.option.pane");
  }
}
