/*
 * Base of every tree node: a node type fixed at construction and a parent link.
 */
package ro.dalvetec.exml.xmltree.impl;

import ro.dalvetec.exml.xmltree.ContainerNode;
import ro.dalvetec.exml.xmltree.XmlNode;

/**
 * A node of the lexical tree.
 */
abstract class TreeNode implements XmlNode {
  private final short type;
  /**
   * Package-private so TreeContainer.appendChild can set it; null until then.
   */
  ContainerNode parent;

  TreeNode(short type) {
    this.type = type;
  }

  @Override
  public short getNodeType() {
    return type;
  }

  @Override
  public ContainerNode getParent() {
    return parent;
  }
}
