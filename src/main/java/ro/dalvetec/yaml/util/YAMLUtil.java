/*
 * Parses YAML into snakeyaml node trees and resolves JSON pointers against them.
 * getYamlRootNodesFromDocument composes every document of the stream with a SafeConstructor.
 * getYamlNodeFromJsonPointer walks one root step by step, through mappings by scalar key and
 * through sequences by index.
 */
package ro.dalvetec.yaml.util;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

/**
 * Reads YAML documents into node trees and finds nodes in them.
 */
public class YAMLUtil {

  /**
   * Parses the documents of a YAML stream into their node trees.
   *
   * @param reader The YAML content.
   *
   * @return The root node of each document, in order.
   */
  public static List<Node> getYamlRootNodesFromDocument(Reader reader) {
    Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()));
    List<Node> roots = new ArrayList<Node>();
    // composeAll reads lazily, so a parse error is thrown from inside this loop.
    for (Node node : yaml.composeAll(reader)) {
      roots.add(node);
    }
    return roots;
  }

  /**
   * Finds the node a JSON pointer names in a YAML tree.
   *
   * @param jsonPointer The pointer, like "#/items/0/name" or "/items/0/name" ("~1" stands for "/",
   *                    "~0" for "~").
   * @param root        The root node.
   *
   * @return The node named, or the deepest node reached when a step names nothing.
   */
  public static Node getYamlNodeFromJsonPointer(String jsonPointer, Node root) {
    // A null pointer acts as an empty one, and an empty pointer (after the # is dropped) names the
    // root itself.
    String pointer = jsonPointer != null ? jsonPointer : "";
    if (pointer.startsWith("#")) {
      pointer = pointer.substring(1);
    }
    Node current = root;
    if (pointer.isEmpty()) {
      return current;
    }
    // The limit of -1 keeps empty steps: "/a/" gives "a" and "", and the "" step matches only a
    // mapping key that is the empty string.
    String[] steps = pointer.substring(pointer.startsWith("/") ? 1 : 0).split("/", -1);
    for (String rawStep : steps) {
      // ~1 is decoded before ~0, so "~01" becomes "~1" and not "/".
      String step = rawStep.replace("~1", "/").replace("~0", "~");
      Node next = null;
      if (current instanceof MappingNode) {
        for (NodeTuple tuple : ((MappingNode) current).getValue()) {
          if (tuple.getKeyNode() instanceof ScalarNode && step.equals(((ScalarNode) tuple.getKeyNode()).getValue())) {
            next = tuple.getValueNode();
            break;
          }
        }
      } else if (current instanceof SequenceNode) {
        List<Node> items = ((SequenceNode) current).getValue();
        try {
          int index = Integer.parseInt(step);
          if (index >= 0 && index < items.size()) {
            next = items.get(index);
          }
        } catch (NumberFormatException e) {
          // Not an index: the step names nothing.
        }
      }
      // A step that matches nothing, or that reaches a scalar, stops the walk and returns the node
      // reached so far; "/items/9" on a two-item list returns the list.
      if (next == null) {
        break;
      }
      current = next;
    }
    return current;
  }
}
