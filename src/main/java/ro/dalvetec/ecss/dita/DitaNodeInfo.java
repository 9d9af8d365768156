package ro.dalvetec.ecss.dita;

/**
 * What is known of a DITA node a new document is made for.
 */
public interface DitaNodeInfo {

  /**
   * @return The title of the node, <code>null</code> if it has none.
   */
  String getTitle();
}
