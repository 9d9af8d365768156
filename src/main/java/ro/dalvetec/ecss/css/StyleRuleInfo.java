/*
 * Groups a CSS selector, an optional media query, the stylesheet system ID and the rule's
 * declarations. Declarations arrive through addDeclaration, which the PropertyDeclaration
 * constructor calls.
 */
package ro.dalvetec.ecss.css;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.flute.css.sac.Selector;

/**
 * A CSS rule: its selector, its property declarations, the media query it is in and the
 * stylesheet it comes from.
 */
public class StyleRuleInfo {
  /**
   * The selector.
   */
  private final Selector selector;
  /**
   * The media query, or <code>null</code>.
   */
  private final MediaQueryInfo media;
  /**
   * The system ID of the stylesheet.
   */
  private final String cssSystemID;
  /**
   * The declarations.
   */
  private final List<PropertyDeclaration> declarations = new ArrayList<PropertyDeclaration>();

  /**
   * @param selector The selector.
   * @param media The media query, or <code>null</code>.
   * @param cssSystemID The system ID of the stylesheet.
   */
  public StyleRuleInfo(Selector selector, MediaQueryInfo media, String cssSystemID) {
    this.selector = selector;
    this.media = media;
    this.cssSystemID = cssSystemID;
  }

  /**
   * @return The selector.
   */
  public Selector getSelector() {
    return selector;
  }

  /**
   * @return The media query, or <code>null</code>.
   */
  public MediaQueryInfo getMedia() {
    return media;
  }

  /**
   * @return The system ID of the stylesheet.
   */
  public String getCssSystemID() {
    return cssSystemID;
  }

  /**
   * @param declaration A declaration of this rule.
   */
  public void addDeclaration(PropertyDeclaration declaration) {
    // Duplicates are kept: calling this after constructing the declaration lists it twice.
    declarations.add(declaration);
  }

  /**
   * @return The declarations, in order.
   */
  public List<PropertyDeclaration> getDeclarations() {
    // The list is a read-only view, so it shows declarations added later and callers cannot change
    // it.
    return Collections.unmodifiableList(declarations);
  }
}
