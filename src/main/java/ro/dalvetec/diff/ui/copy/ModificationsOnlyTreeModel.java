package ro.dalvetec.diff.ui.copy;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows only the differences of a comparison: the entries that are modified or found on one side,
 * and the directories holding such entries.
 */
public class ModificationsOnlyTreeModel extends DiffTreeModel {

  /**
   * The model showing every entry.
   */
  private final DiffTreeModel fullModel;

  /**
   * Constructor.
   *
   * @param fullModel The model showing every entry.
   * @param root The root of the comparison result.
   */
  public ModificationsOnlyTreeModel(DiffTreeModel fullModel, DiffNode root) {
    super(root);
    this.fullModel = fullModel;
  }

  /**
   * @return The model showing every entry.
   */
  public DiffTreeModel getFullModel() {
    return fullModel;
  }

  @Override
  protected List<DiffNode> children(DiffNode parent) {
    List<DiffNode> result = new ArrayList<>();
    for (DiffNode child : parent.getChildren()) {
      if (hasModifications(child)) {
        result.add(child);
      }
    }
    return result;
  }

  /**
   * @return <code>true</code> if the node differs or holds a node that differs.
   */
  private static boolean hasModifications(DiffNode node) {
    if (node.getState() != DiffNode.SAME) {
      return true;
    }
    for (DiffNode child : node.getChildren()) {
      if (hasModifications(child)) {
        return true;
      }
    }
    return false;
  }
}
