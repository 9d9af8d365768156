/*
 * Tells the pages loading a document whether this is a first load or a reload, such as a revert.
 * Pages can then skip work that only belongs to the first load.
 */
package ro.dalvetec.exml.editor;

/**
 * The circumstances of loading a document in an editor page: passed to the pages so they can
 * tell a first load from a reload.
 */
public class PageLoadContext {

  /**
   * <code>true</code> when the document is loaded again (revert, reload).
   */
  private final boolean reload;

  /**
   * Creates the context of a first load.
   */
  public PageLoadContext() {
    // The no-argument form always means a first load (reload is false).
    this(false);
  }

  /**
   * Constructor.
   *
   * @param reload <code>true</code> when the document is loaded again.
   */
  public PageLoadContext(boolean reload) {
    this.reload = reload;
  }

  /**
   * @return <code>true</code> when the document is loaded again.
   */
  public boolean isReload() {
    return reload;
  }
}
