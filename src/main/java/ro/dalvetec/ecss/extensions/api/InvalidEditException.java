/*
 * Checked exception for a refused edit that also carries how to report it: a title, whether to
 * show it to the user and whether to link to the schema-aware editing options. The four-argument
 * constructor sets all three. The one-argument form leaves the title null and both flags false, so
 * such a refusal is not presented.
 */
package ro.dalvetec.ecss.extensions.api;

/**
 * Thrown when an edit is refused, for example because the schema does not allow its result. Some
 * are shown to the user, with a title and, when the refusal comes from the schema-aware editing
 * options, a link to those options.
 */
@SuppressWarnings("serial")
public class InvalidEditException extends Exception {

  private final String title;
  private final boolean presentToUser;
  private final boolean showLinkToSchemaAwarePreferences;

  /**
   * @param title The title of the message shown to the user.
   * @param message The message.
   * @param presentToUser <code>true</code> to show the message to the user.
   * @param showLinkToSchemaAwarePreferences <code>true</code> to add a link to the schema-aware
   *          editing options.
   */
  public InvalidEditException(String title, String message, boolean presentToUser,
      boolean showLinkToSchemaAwarePreferences) {
    super(message);
    this.title = title;
    this.presentToUser = presentToUser;
    // The link flag is stored independently of presentToUser, so it may be true for a refusal that
    // is not shown.
    this.showLinkToSchemaAwarePreferences = showLinkToSchemaAwarePreferences;
  }

  /**
   * An edit refusal that is only logged.
   *
   * @param message The message.
   */
  public InvalidEditException(String message) {
    // Gives a null title and both flags false, so a caller reading getTitle must allow for null.
    this(null, message, false, false);
  }

  /**
   * @return The title of the message shown to the user.
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return <code>true</code> to show the message to the user.
   */
  public boolean isPresentToUser() {
    return presentToUser;
  }

  /**
   * @return <code>true</code> to add a link to the schema-aware editing options.
   */
  public boolean isShowLinkToSchemaAwarePreferences() {
    return showLinkToSchemaAwarePreferences;
  }
}
