/*
 * Holds an ordered run of parsed parts, which the parser makes when a parameter holds more than
 * one part. It renders them back by joining their string values.
 */
package ro.dalvetec.util.editorvars.parser.model;

import java.util.List;

/**
 * Text and variables following each other, like <code>${cfn}.xml</code> given as one parameter.
 */
public class CompoundLexicalItem extends LexicalItem {

  private final List<LexicalItem> lexicalItems;

  /**
   * @param lexicalItems The parts, in order.
   */
  public CompoundLexicalItem(List<LexicalItem> lexicalItems) {
    // The list is stored as given, without a copy.
    this.lexicalItems = lexicalItems;
  }

  /**
   * @return The parts, in order.
   */
  public List<LexicalItem> getLexicalItems() {
    return lexicalItems;
  }

  @Override
  public Type getType() {
    return Type.COMPOUND_ITEM;
  }

  @Override
  public String getStringValue() {
    // Variables render as their expressions, so ${cfn}.xml gives back ${cfn}.xml.
    StringBuilder sb = new StringBuilder();
    for (LexicalItem item : lexicalItems) {
      sb.append(item.getStringValue());
    }
    return sb.toString();
  }
}
