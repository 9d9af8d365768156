package ro.dalvetec.exml.xmltree;

/**
 * A node holding other nodes.
 */
public interface ContainerNode extends XmlNode {

  /**
   * The children of a node.
   */
  interface Children {
    /**
     * @return The number of children.
     */
    int getLength();

    /**
     * @param index The index.
     * @return The child, <code>null</code> for an index out of range.
     */
    XmlNode item(int index);
  }

  /**
   * Adds a child at the end.
   *
   * @param child The child.
   */
  void appendChild(XmlNode child);

  /**
   * @return The children.
   */
  Children getChildren();
}
