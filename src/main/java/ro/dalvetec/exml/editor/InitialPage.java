/*
 * Names the page an editor shows first when it loads a document. It also records whether that page
 * was chosen for this specific document or is only the default.
 */
package ro.dalvetec.exml.editor;

/**
 * The page an editor shows first when it loads a document.
 */
public class InitialPage {

  /**
   * The page ID.
   */
  private final String pageID;
  /**
   * <code>true</code> when the page was chosen for this document (for example restored from its
   * editing state), <code>false</code> for the default page.
   */
  private final boolean forced;

  /**
   * @param pageID The page ID.
   * @param forced <code>true</code> when the page was chosen for this document.
   */
  public InitialPage(String pageID, boolean forced) {
    // No check is made that pageID names an existing page. The forced flag is only a hint carried
    // with it.
    this.pageID = pageID;
    this.forced = forced;
  }

  /**
   * @return The page ID.
   */
  public String getPageID() {
    return pageID;
  }

  /**
   * @return <code>true</code> when the page was chosen for this document.
   */
  public boolean isForced() {
    return forced;
  }
}
