/*
 * Pairs a display name with the JSON pointer that reaches the value; both are fixed by the
 * constructor and have no setters.
 */
package ro.dalvetec.json.diagram.model;

import org.json.JSONPointer;

/**
 * A node of the diagram of a JSON document: a named value and the pointer that reaches it.
 */
public class DiagramNode {

  /**
   * The name shown for the node.
   */
  private final String name;
  /**
   * The pointer to the value of the node.
   */
  private final JSONPointer pointer;

  /**
   * @param name The name shown for the node.
   * @param pointer The pointer to the value of the node.
   */
  public DiagramNode(String name, JSONPointer pointer) {
    this.name = name;
    this.pointer = pointer;
  }

  /**
   * @return The name shown for the node.
   */
  public String getName() {
    return name;
  }

  /**
   * @return The pointer to the value of the node.
   */
  public JSONPointer getPointer() {
    return pointer;
  }
}
