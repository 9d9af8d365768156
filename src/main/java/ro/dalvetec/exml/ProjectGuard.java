package ro.dalvetec.exml;

/**
 * Can stop the project from refreshing while the layout changes.
 */
public interface ProjectGuard {
  /**
   * @param enabled <code>false</code> to stop the refreshes.
   */
  void setEnabled(boolean enabled);
}
