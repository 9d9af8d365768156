package ro.dalvetec.ecss.extensions.api.content;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * What lies at an offset of the Author content: text, or the start or end marker of a node.
 */
public interface OffsetInformation {

  /** The offset is in text content. */
  int IN_CONTENT = 0;
  /** The offset is on the start marker of a node. */
  int ON_START_MARKER = 1;
  /** The offset is on the end marker of a node. */
  int ON_END_MARKER = 2;

  /**
   * @return One of IN_CONTENT, ON_START_MARKER, ON_END_MARKER.
   */
  int getPositionType();

  /**
   * @return The node whose marker is at the offset, or null for text content.
   */
  AuthorNode getNodeForMarkerOffset();
}
