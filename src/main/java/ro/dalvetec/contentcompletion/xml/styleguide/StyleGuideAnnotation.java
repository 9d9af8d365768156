/*
 * Pairs an element name with two optional links, one for inline use and one for block use. The
 * constructor sets all three in final fields once, and the getters return them unchanged, so an
 * instance never changes after construction.
 */
package ro.dalvetec.contentcompletion.xml.styleguide;

/**
 * The style guide entry for one element: the links to its guidelines, inline and block.
 */
public class StyleGuideAnnotation {

  /**
   * The element name.
   */
  private final String elementName;

  /**
   * The link shown for the element used inline, or <code>null</code>.
   */
  private final String inlineLink;

  /**
   * The link shown for the element used as a block, or <code>null</code>.
   */
  private final String blockLink;

  /**
   * Constructor.
   *
   * @param elementName The element name.
   * @param inlineLink The inline link, or <code>null</code>.
   * @param blockLink The block link, or <code>null</code>.
   */
  public StyleGuideAnnotation(String elementName, String inlineLink, String blockLink) {
    // Nothing is checked, so null or empty values are stored and returned exactly as given.
    this.elementName = elementName;
    this.inlineLink = inlineLink;
    this.blockLink = blockLink;
  }

  /**
   * @return The element name.
   */
  public String getElementName() {
    return elementName;
  }

  /**
   * @return The inline link, or <code>null</code>.
   */
  public String getInlineLink() {
    return inlineLink;
  }

  /**
   * @return The block link, or <code>null</code>.
   */
  public String getBlockLink() {
    return blockLink;
  }
}
