/*
 * Declares an options tree node titled by the translated Preferences message under the key
 * key.author.preferences.option.pane.
 */
package ro.dalvetec.exml.options.f;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Preferences".
 */
public class AuthorPreferencesPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public AuthorPreferencesPage() {
    super(translator.getString("Preferences"), "key.author.preferences.option.pane");
  }
}
