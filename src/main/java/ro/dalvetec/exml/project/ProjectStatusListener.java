package ro.dalvetec.exml.project;

/**
 * Notified about the state of the project (loaded, changed, saved).
 */
public interface ProjectStatusListener {

  /**
   * @param modified <code>true</code> if the project has unsaved changes.
   */
  void projectStatusChanged(boolean modified);
}
