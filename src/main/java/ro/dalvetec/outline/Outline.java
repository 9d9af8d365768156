package ro.dalvetec.outline;

import java.util.List;

/**
 * An outline view of a document: a tree of its nodes with a selection.
 *
 * @param <T> The type of the nodes.
 */
public interface Outline<T> {
  /**
   * @return The selected nodes, in document order; empty when nothing is selected.
   */
  List<T> getSelectedNodes();
}
