/*
 * One property of a CSS rule, built so that it registers itself: the constructor adds the new
 * declaration to its StyleRuleInfo, which then lists it among its declarations.
 */
package ro.dalvetec.ecss.css;

import org.w3c.css.sac.LexicalUnit;

/**
 * A property declaration of a CSS rule.
 */
public class PropertyDeclaration {
  /**
   * The property name.
   */
  private final String property;
  /**
   * The value.
   */
  private final LexicalUnit value;
  /**
   * <code>true</code> for !important.
   */
  private final boolean important;
  /**
   * The rule holding the declaration.
   */
  private final StyleRuleInfo rule;

  /**
   * Creates the declaration and adds it to its rule.
   * 
   * @param rule The rule holding the declaration.
   * @param property The property name.
   * @param value The value.
   * @param important <code>true</code> for !important.
   */
  public PropertyDeclaration(StyleRuleInfo rule, String property, LexicalUnit value, boolean important) {
    this.rule = rule;
    this.property = property;
    this.value = value;
    this.important = important;
    // Registration comes last, after the fields are set. The rule must not be null, and each
    // construction adds one more entry, so the order of construction is the order the rule lists.
    rule.addDeclaration(this);
  }

  /**
   * @return The property name.
   */
  public String getProperty() {
    return property;
  }

  /**
   * @return The value: the first lexical unit of the chain.
   */
  public LexicalUnit getValue() {
    return value;
  }

  /**
   * @return <code>true</code> for !important.
   */
  public boolean isImportant() {
    return important;
  }

  /**
   * @return The rule holding the declaration.
   */
  public StyleRuleInfo getRule() {
    return rule;
  }
}
