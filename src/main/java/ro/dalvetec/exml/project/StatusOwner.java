package ro.dalvetec.exml.project;

import ro.dalvetec.exml.editor.EditorStatus;

/**
 * Shows a status: the progress of the operations started from a view.
 */
public interface StatusOwner {

  /**
   * @param status The status to show.
   */
  void setStatus(EditorStatus status);
}
