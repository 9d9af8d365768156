/*
 * Pairs an Author node with the profiling condition read from it; both are stored as given and
 * never changed.
 */
package ro.dalvetec.ecss.conditions;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * A profiling condition found on a node.
 */
public class NodeCondition {

  private final AuthorNode node;
  /**
   * A null condition is kept as is, so callers must check getCondition before using it.
   */
  private final ProfileCondition condition;

  /**
   * @param node The node.
   * @param condition The condition, may be null.
   */
  public NodeCondition(AuthorNode node, ProfileCondition condition) {
    this.node = node;
    this.condition = condition;
  }

  /** @return The node. */
  public AuthorNode getNode() {
    return node;
  }

  /** @return The condition, may be null. */
  public ProfileCondition getCondition() {
    return condition;
  }
}
