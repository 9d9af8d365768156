/*
 * An immutable bundle of three parser switches: namespace awareness, DTD validation and XInclude.
 * ParserCreator.createGrammarCachedXMLReader reads these switches when it builds a reader.
 */
package ro.dalvetec.xml.parser;

/**
 * The options of a parser: namespace awareness, validation, XInclude processing.
 */
public class ParserOptions {
  /**
   * <code>true</code> for a namespace aware parser.
   */
  private final boolean namespaceAware;

  /**
   * <code>true</code> for a validating parser.
   */
  private final boolean validating;

  /**
   * <code>true</code> to process XInclude.
   */
  private final boolean xinclude;

  /**
   * Constructor.
   *
   * @param namespaceAware <code>true</code> for a namespace aware parser.
   * @param validating     <code>true</code> for a validating parser.
   * @param xinclude       <code>true</code> to process XInclude.
   */
  public ParserOptions(boolean namespaceAware, boolean validating, boolean xinclude) {
    // All fields are final and set only here, so one instance can be shared between callers.
    this.namespaceAware = namespaceAware;
    this.validating = validating;
    this.xinclude = xinclude;
  }

  /**
   * @return <code>true</code> for a namespace aware parser.
   */
  public boolean isNamespaceAware() {
    return namespaceAware;
  }

  /**
   * @return <code>true</code> for a validating parser.
   */
  public boolean isValidating() {
    return validating;
  }

  /**
   * @return <code>true</code> to process XInclude.
   */
  public boolean isXInclude() {
    return xinclude;
  }
}
