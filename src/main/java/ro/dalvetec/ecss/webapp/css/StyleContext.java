/*
 * Pairs a CSS rule with the selector it is being written under, which may differ from the rule's
 * own selector.
 */
package ro.dalvetec.ecss.webapp.css;

import org.w3c.flute.css.sac.Selector;

import ro.dalvetec.ecss.css.StyleRuleInfo;

/**
 * A CSS rule being written for the web editor, with the selector it is written under.
 */
public class StyleContext {
  /**
   * The rule.
   */
  private final StyleRuleInfo rule;
  /**
   * The selector.
   */
  private final Selector selector;

  /**
   * @param rule The rule.
   * @param selector The selector, like the rule's own.
   */
  public StyleContext(StyleRuleInfo rule, Selector selector) {
    this.rule = rule;
    this.selector = selector;
  }

  /**
   * @return The rule.
   */
  public StyleRuleInfo getRule() {
    return rule;
  }

  /**
   * @return The selector.
   */
  public Selector getSelector() {
    return selector;
  }
}
