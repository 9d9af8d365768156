package ro.dalvetec.options;

/**
 * Builds the components of an option page when the page is first shown.
 */
public interface OptionPaneRenderer {
  /**
   * Builds the components of the page, once.
   */
  void initPage();

  /**
   * @return <code>true</code> once the components of the page were built.
   */
  boolean isPageInitialized();
}
