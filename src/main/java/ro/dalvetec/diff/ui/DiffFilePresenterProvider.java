package ro.dalvetec.diff.ui;

import ro.dalvetec.exml.Application;

/**
 * Presenter provider for compare local files scenarios which is delegated
 * to the application presenter. If none is provided
 * then the default presenter is used.
 *
 */
public class DiffFilePresenterProvider {

  /**
   * Private constructor for utility class.
   */
  private DiffFilePresenterProvider() {
  }
  
  /**
   * Get the presenter for diff compare file interaction.
   * 
   * @return the diff file presenter.
   */
  public static DiffFilePresenter getPresenter() {
    // The application presenter takes priority. Otherwise a new DiffFilesMainFrameAdapter is
    // created on every call, and it is never cached.
    DiffFilePresenter diffFilePresenter = Application.getInstance().getDiffFilePresenter();
    if (diffFilePresenter == null) {
      diffFilePresenter = new DiffFilesMainFrameAdapter();
    }
    return diffFilePresenter;
  }
}
