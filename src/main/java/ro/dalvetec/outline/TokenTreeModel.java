/*
 * Parses YAML or JSON text with SnakeYAML and mirrors the node graph as TokenItems under a
 * document item that spans the whole text. addValue walks the nodes recursively and gives each
 * mapping entry or sequence element an item whose kind tells a container from a scalar, with
 * offsets, line and column taken from the parser marks. A scalar under a key becomes the key
 * item's paired item rather than a child. The other methods answer tree queries on the built items
 * and find the deepest item under a text offset.
 */
package ro.dalvetec.outline;

import java.io.StringReader;
import java.util.List;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

import ro.dalvetec.outline.item.TokenItem;

/**
 * The outline tree of a structured (YAML or JSON) document. Item kinds: 0 the document, 11 an
 * object property, 12 an object in a list, 14 a list property, 15 a list in a list, 16 a value,
 * 17 a property with a value, 18 a value in a list, 19 a property without a value.
 */
public class TokenTreeModel {

  /** The document item. */
  private final TokenItem root;

  /**
   * Builds the model of a text; a text that cannot be parsed gives an empty document item.
   *
   * @param text The YAML or JSON text.
   */
  public TokenTreeModel(String text) {
    // The document item is built first, so text the parser rejects, or text with no document in
    // it, still yields a root with no children.
    root = new TokenItem(0, "", 0, text.length(), 0, 0);
    try {
      Node node = new Yaml(new LoaderOptions()).compose(new StringReader(text));
      if (node != null) {
        addValue(root, node, true);
      }
    } catch (YAMLException e) {
      // Not well-formed: no items.
    }
  }

  /**
   * Adds the items of a node.
   */
  private static void addValue(TokenItem parent, Node node, boolean inline) {
    if (node instanceof MappingNode) {
      for (NodeTuple t : ((MappingNode) node).getValue()) {
        // A key that is not a scalar node is shown under the name '?'.
        String key = t.getKeyNode() instanceof ScalarNode ? ((ScalarNode) t.getKeyNode()).getValue() : "?";
        Node v = t.getValueNode();
        // An entry's range runs from the start of its key to the end of its value, so it covers
        // the whole entry.
        int start = t.getKeyNode().getStartMark().getIndex();
        int end = v.getEndMark().getIndex();
        if (v instanceof MappingNode) {
          TokenItem item = new TokenItem(11, key, start, end, line(t.getKeyNode()), column(t.getKeyNode()));
          parent.addChild(item);
          addValue(item, v, true);
        } else if (v instanceof SequenceNode) {
          TokenItem item = new TokenItem(14, key, start, end, line(t.getKeyNode()), column(t.getKeyNode()));
          parent.addChild(item);
          addValue(item, v, true);
        } else {
          String value = ((ScalarNode) v).getValue();
          // Only an absent value counts as empty: 'a:' carries the null tag with empty text and
          // becomes kind 19 with no pair, whereas 'a: null' has the text 'null' and becomes kind
          // 17, paired with a value item named 'null'.
          boolean empty = "null".equals(v.getTag().getValue().replace("tag:yaml.org,2002:", "")) && value.isEmpty();
          TokenItem item = new TokenItem(empty ? 19 : 17, key, start, end, line(t.getKeyNode()), column(t.getKeyNode()));
          if (!empty) {
            // The value item is attached only as the pair, not as a child, so getItemAt never
            // returns it and its parent stays unset.
            item.setMatchingTokenItem(new TokenItem(16, value, v.getStartMark().getIndex(), end, line(v), column(v)));
          }
          parent.addChild(item);
        }
      }
    } else if (node instanceof SequenceNode) {
      for (Node v : ((SequenceNode) node).getValue()) {
        int start = v.getStartMark().getIndex();
        int end = v.getEndMark().getIndex();
        if (v instanceof MappingNode) {
          TokenItem item = new TokenItem(12, "", start, end, line(v), column(v));
          parent.addChild(item);
          addValue(item, v, true);
        } else if (v instanceof SequenceNode) {
          TokenItem item = new TokenItem(15, "", start, end, line(v), column(v));
          parent.addChild(item);
          addValue(item, v, true);
        } else {
          parent.addChild(new TokenItem(18, ((ScalarNode) v).getValue(), start, end, line(v), column(v)));
        }
      }
    } else if (node instanceof ScalarNode) {
      // A document that is a single scalar gets one value item directly under the document item.
      parent.addChild(new TokenItem(18, ((ScalarNode) node).getValue(), node.getStartMark().getIndex(),
          node.getEndMark().getIndex(), line(node), column(node)));
    }
  }

  /**
   * @return The 0-based line of the start of a node.
   */
  private static int line(Node node) {
    return node.getStartMark().getLine();
  }

  /**
   * @return The 0-based column of the start of a node.
   */
  private static int column(Node node) {
    return node.getStartMark().getColumn();
  }

  /**
   * @return The document item.
   */
  public TokenItem getRoot() {
    return root;
  }

  /**
   * @param parent An item.
   * @return The number of its children.
   */
  public int getChildCount(Object parent) {
    // Objects that are not TokenItems answer as leaves: zero children, index -1 and an empty list.
    return parent instanceof TokenItem ? ((TokenItem) parent).getChildren().size() : 0;
  }

  /**
   * @param parent An item.
   * @param child A child of it.
   * @return The index of the child, -1 when it is not a child.
   */
  public int getIndexOfChild(Object parent, Object child) {
    return parent instanceof TokenItem ? ((TokenItem) parent).getChildren().indexOf(child) : -1;
  }

  /**
   * @param parent An item.
   * @return Its children.
   */
  public List<TokenItem> getChildren(Object parent) {
    return parent instanceof TokenItem ? ((TokenItem) parent).getChildren() : java.util.Collections.emptyList();
  }

  /**
   * @param offset An offset.
   * @return The deepest item whose range holds the offset, <code>null</code> for none.
   */
  public TokenItem getItemAt(int offset) {
    TokenItem found = null;
    List<TokenItem> level = root.getChildren();
    boolean descended = true;
    while (descended) {
      descended = false;
      for (TokenItem t : level) {
        // Both ends are inclusive and the first matching sibling wins, so if one sibling ends
        // where the next starts, the earlier one is taken. In 'a:\n  b: 1', offset 8 falls in 'a'
        // and then in 'b', whose children are empty, so 'b' is returned. An offset outside every
        // top-level item gives null, and the document item itself is never returned.
        if (offset >= t.getStartOffset() && offset <= t.getEndOffset()) {
          found = t;
          level = t.getChildren();
          descended = true;
          break;
        }
      }
    }
    return found;
  }
}
