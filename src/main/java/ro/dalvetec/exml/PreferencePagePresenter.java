package ro.dalvetec.exml;

/**
 * The preferences page being shown, told when the options it shows were changed elsewhere.
 */
public interface PreferencePagePresenter {

  /**
   * Shows again the values of the options.
   */
  void refresh();
}
