/*
 * Declares an element of the lexical tree, whose attributes are immutable name and value pairs
 * kept in a list in the order they were added.
 */
package ro.dalvetec.exml.xmltree;

import java.util.List;

/**
 * An element, with its attributes in document order.
 */
public interface ElementNode extends ContainerNode {

  /**
   * An attribute of an element.
   */
  final class Attribute {
    private final String name;
    private final String value;

    /**
     * @param name The qualified name.
     * @param value The value.
     */
    public Attribute(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // Prints without quotes, for example name a and value 1 give "a=1".
      return name + "=" + value;
    }
  }

  /**
   * @return The qualified name.
   */
  String getName();

  void addAttribute(Attribute attribute);

  List<Attribute> getAttributes();
}
