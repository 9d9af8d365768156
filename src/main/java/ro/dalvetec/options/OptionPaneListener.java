package ro.dalvetec.options;

/**
 * Told when the preferences are accepted or dropped.
 */
public interface OptionPaneListener {
  /**
   * The preferences were accepted: the page writes its values to the options.
   */
  void applyChanges();

  /**
   * The preferences were dropped: the page shows the values of the options again.
   */
  void discardChanges();
}
