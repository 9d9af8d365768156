/*
 * Stands in for the patched Xerces' AttributeLocator (not in xercesImpl 2.12.2): where the value
 * of one attribute of the current start tag stands in the source, as the parser reports it.
 */
package org.apache.xerces.impl.locator;

/**
 * Location of an attribute value.
 */
public class AttributeLocator {

  private final String name;
  private final int valueStartLine;
  private final int valueStartColumn;
  private final int valueEndLine;
  private final int valueEndColumn;

  /**
   * @param name The attribute qualified name.
   * @param valueStartLine Line of the value start.
   * @param valueStartColumn Column of the value start.
   * @param valueEndLine Line of the value end.
   * @param valueEndColumn Column of the value end.
   */
  public AttributeLocator(String name, int valueStartLine, int valueStartColumn, int valueEndLine,
      int valueEndColumn) {
    this.name = name;
    this.valueStartLine = valueStartLine;
    this.valueStartColumn = valueStartColumn;
    this.valueEndLine = valueEndLine;
    this.valueEndColumn = valueEndColumn;
  }

  /** @return The attribute qualified name. */
  public String getName() {
    return name;
  }

  /** @return Line of the value start. */
  public int getValueStartLine() {
    return valueStartLine;
  }

  /** @return Column of the value start. */
  public int getValueStartColumn() {
    return valueStartColumn;
  }

  /** @return Line of the value end. */
  public int getValueEndLine() {
    return valueEndLine;
  }

  /** @return Column of the value end. */
  public int getValueEndColumn() {
    return valueEndColumn;
  }
}
