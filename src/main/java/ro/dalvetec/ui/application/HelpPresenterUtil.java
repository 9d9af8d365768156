/*
 * Decides from its prefix alone whether a help page id is shown from the installation or from the
 * web.
 */
package ro.dalvetec.ui.application;

/**
 * Tells how a help page is shown: from the user manual of the installation or from the web.
 */
public final class HelpPresenterUtil {

  /**
   * The kinds of presenters of help pages.
   */
  public enum PresenterType {
    /** A page of the user manual of the installation. */
    LOCAL,
    /** A page on the web. */
    REMOTE
  }

  private HelpPresenterUtil() {
  }

  /**
   * @param helpPageID A page id or URL.
   *
   * @return {@link PresenterType#REMOTE} for http and https URLs, else {@link PresenterType#LOCAL}.
   */
  public static PresenterType getPresenterType(String helpPageID) {
    // The test is case-sensitive and accepts null: null, plain ids and addresses written with a
    // capitalised scheme all give LOCAL.
    return helpPageID != null && (helpPageID.startsWith("http://") || helpPageID.startsWith("https://"))
        ? PresenterType.REMOTE : PresenterType.LOCAL;
  }
}
