package ro.dalvetec.exml.xmltree;

/**
 * A CDATA section; its text is held by its single text child.
 */
public interface CdataSectionNode extends ContainerNode {

  /**
   * @return The text of the section.
   */
  String getText();
}
