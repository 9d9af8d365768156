package ro.dalvetec.ui.application;

/**
 * Provides the activity of the tree.
 */
public interface TreeActiveProvider {
  
  /**
   * Say if the tree is active or not.
   * 
   * @return <b>true</b> if tree is active.
   */
  boolean isTreeActive();

}
