/*
 * Defines the Spell check preferences page, with a translated title and the key
 * key.spell.check.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Spell check".
 */
public class SpellCheckPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public SpellCheckPage() {
    super(translator.getString("Spell_check"), "key.spell.check.option.pane");
  }
}
