package ro.dalvetec.exml;

/**
 * Can stop the editors from updating while the layout changes.
 */
public interface EditorUpdateGuard {
  /**
   * @param enabled <code>false</code> to stop the updates.
   */
  void setUpdatesEnabled(boolean enabled);
}
