/*
 * Turns a tab-indented outline into a HierarchyNode tree in one pass. It keeps the last node seen
 * at each depth, so each new line is attached under the node one level up.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.serialize.starttag.ParseException;

/**
 * Parses a topic hierarchy written as an outline: one title a line, each line indented with one
 * more tab than its parent (see {@link MapInsertHelper#EXAMPLE_HIERARCHY}).
 */
public final class HierarchyParser {

  private HierarchyParser() {
  }

  /**
   * @param hierarchy The outline.
   * @return A root without title whose children are the topics of the first level.
   * @throws ParseException If a line is indented more than one level below the line before it.
   */
  public static HierarchyNode parse(String hierarchy) throws ParseException {
    HierarchyNode root = new HierarchyNode(null);
    // The last node of each level; index 0 is the root.
    List<HierarchyNode> levels = new ArrayList<>();
    levels.add(root);
    if (hierarchy == null) {
      // A null outline gives a root with no children.
      return root;
    }
    // Any line-ending style is accepted, and blank lines are skipped without changing the levels.
    String[] lines = hierarchy.split("\r\n|\r|\n");
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i];
      if (line.trim().isEmpty()) {
        continue;
      }
      int depth = 0;
      // Only leading tabs count toward the depth; spaces do not, and the title is trimmed.
      while (depth < line.length() && line.charAt(depth) == '\t') {
        depth++;
      }
      // A line may go at most one level deeper than the line before it: after a line at depth 1,
      // levels holds the root and that line, so depth 3 fails. The reported line number starts at
      // 1 and counts blank lines.
      if (depth > levels.size() - 1) {
        throw new ParseException("Line " + (i + 1) + " is indented more than one level: " + line.trim());
      }
      HierarchyNode node = new HierarchyNode(line.trim());
      levels.get(depth).children.add(node);
      // Deeper levels are dropped, so later lines attach to this node or to its ancestors.
      while (levels.size() > depth + 1) {
        levels.remove(levels.size() - 1);
      }
      levels.add(node);
    }
    return root;
  }
}
