package ro.dalvetec.ecss.dita.mapeditor.model;

import java.util.List;

/**
 * The model of the topic references of a map, as the DITA Maps Manager shows them.
 */
public interface TopicModel {

  /**
   * @return The root node, <code>null</code> when no map is loaded.
   */
  Object getRoot();

  /**
   * @param parent A node of the model.
   * @return Its children.
   */
  List<Object> getChildren(Object parent);
}
