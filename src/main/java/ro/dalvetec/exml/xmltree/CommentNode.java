package ro.dalvetec.exml.xmltree;

/**
 * A comment.
 */
public interface CommentNode extends XmlNode {

  /**
   * @return The text.
   */
  String getText();
}
