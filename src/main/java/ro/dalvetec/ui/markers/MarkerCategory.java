package ro.dalvetec.ui.markers;

/**
 * The kinds of markers shown on an editor page.
 */
public enum MarkerCategory {
  /**
   * Problems reported by validation.
   */
  VALIDATION
}
