package ro.dalvetec.exml.workspace.api.standalone.project;

import javax.swing.JPopupMenu;

/**
 * Changes the contextual menu of the Project view before it shows.
 */
public interface ProjectPopupMenuCustomizer {

  /**
   * @param popUp The menu about to show.
   */
  void customizePopUpMenu(JPopupMenu popUp);
}
