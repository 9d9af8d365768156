/*
 * Carries one flag telling a page whether its content is being loaded over content it already
 * holds.
 */
package ro.dalvetec.exml.editor;

/**
 * How the content of a page is loaded.
 */
public class PageLoadOptions {

  /**
   * <code>true</code> when the content is loaded again over a loaded one.
   */
  private final boolean reload;

  /**
   * Constructor.
   *
   * @param reload <code>true</code> when the content is loaded again over a loaded one.
   */
  public PageLoadOptions(boolean reload) {
    this.reload = reload;
  }

  /**
   * @return <code>true</code> when the content is loaded again over a loaded one.
   */
  public boolean isReload() {
    return reload;
  }
}
