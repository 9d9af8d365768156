/*
 * Base of the nodes that have children: it keeps them in an ordered list and makes itself their
 * parent as they are appended.
 */
package ro.dalvetec.exml.xmltree.impl;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.xmltree.ContainerNode;
import ro.dalvetec.exml.xmltree.XmlNode;

/**
 * A node of the lexical tree that has children.
 */
abstract class TreeContainer extends TreeNode implements ContainerNode {
  private final List<XmlNode> children = new ArrayList<>();

  TreeContainer(short type) {
    super(type);
  }

  @Override
  public void appendChild(XmlNode child) {
    // Only TreeNode children get their parent set; other XmlNode implementations are stored with
    // whatever parent they report.
    if (child instanceof TreeNode) {
      ((TreeNode) child).parent = this;
    }
    children.add(child);
  }

  @Override
  public Children getChildren() {
    // A new view on each call, backed by the live list, so later appends show in it.
    return new Children() {
      @Override
      public int getLength() {
        return children.size();
      }

      @Override
      public XmlNode item(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
      }
    };
  }
}
