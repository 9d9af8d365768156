package ro.dalvetec.diff.dom;

import org.w3c.dom.Node;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.basic.xml.dom.location.NodeRange;

/**
 * Helper functions for getting ranges.
 *
 */
public class NodeRanges {

  /**
   * Retrieves the range of the node
   * @param node DOM node.
   * @return The range.
   */
  public static NodeRange getNodeRange(Node node){

    // Reads the user data stored under "Ld". The cast fails if another type was stored under that
    // key.
    return (NodeRange)BasicXmlUtil.getUserdata(node, "Ld");

  }
}
