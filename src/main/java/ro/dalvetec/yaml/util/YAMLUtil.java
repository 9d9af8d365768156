package ro.dalvetec.yaml.util;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.Node;

/** TODO */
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
    for (Node node : yaml.composeAll(reader)) {
      roots.add(node);
    }
    return roots;
  }
}
