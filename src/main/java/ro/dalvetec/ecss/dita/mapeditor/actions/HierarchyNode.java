/*
 * One entry of a topic outline, with a title and a growable list of children. HierarchyParser
 * fills the list as it reads lines, and only the root has a null title.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a topic hierarchy to insert in a map: a title and its child topics.
 */
public class HierarchyNode {

  /**
   * The title of the topic, <code>null</code> for the root that only holds the top topics.
   */
  public final String title;

  /**
   * The child topics.
   */
  public final List<HierarchyNode> children = new ArrayList<>();

  /**
   * Constructor.
   *
   * @param title The title of the topic, <code>null</code> for the root.
   */
  public HierarchyNode(String title) {
    this.title = title;
  }
}
