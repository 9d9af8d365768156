/*
 * Names the editor's highlight layers, each paired with the string key returned by getKey, by
 * which the layer is known.
 */
package ro.dalvetec.ui.highlight;

/**
 * The highlight layers of the editor pages.
 */
public enum HighlightType {
  /**
   * The differences of a files comparison.
   */
  DIFF_RANGE("diff.range"),
  /**
   * The problems found by the validation.
   */
  VALIDATION("validation");

  /**
   * The layer key.
   */
  private final String key;

  /**
   * @param key The layer key.
   */
  HighlightType(String key) {
    this.key = key;
  }

  /**
   * @return The layer key.
   */
  public String getKey() {
    return key;
  }
}
