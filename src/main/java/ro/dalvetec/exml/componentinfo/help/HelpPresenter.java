package ro.dalvetec.exml.componentinfo.help;

import javax.swing.JComponent;

/**
 * Shows help pages in a component.
 */
public interface HelpPresenter {

  /**
   * @return The component that shows the pages.
   */
  JComponent getComponent();

  /**
   * Shows a page.
   *
   * @param pageID The id of a page of the user manual, or the URL of a page.
   */
  void setCurrentPageID(String pageID);
}
