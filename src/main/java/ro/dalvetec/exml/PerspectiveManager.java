package ro.dalvetec.exml;

/**
 * Switches the layout of the main window between perspectives (0 editor, 1 DITA...).
 */
public interface PerspectiveManager {

  /**
   * @return The current perspective.
   */
  int getCurrentPerspective();

  /**
   * @param perspective The perspective to switch to.
   */
  void switchToPerspective(int perspective);
}
