package ro.dalvetec.ui.application;

/**
 * A component that has a page in the user guide.
 */
public interface HelpPageProvider {

  /**
   * @return The ID of the help page, or <code>null</code>.
   */
  String getHelpPageID();
}
