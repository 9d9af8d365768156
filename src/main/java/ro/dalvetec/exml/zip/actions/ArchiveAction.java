/*
 * Base of the archive browser commands: subclasses say when they apply in isEnabled and do the
 * work in perform, and execute ties the two together. Subclasses read the browser from the
 * protected field directly, and messages come from one translator shared by all commands.
 */
package ro.dalvetec.exml.zip.actions;

import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * A command of the archive browser. It works on the browser's tree and runs only while
 * {@link #isEnabled()} allows it.
 */
public abstract class ArchiveAction {

  /**
   * Translator for the messages.
   */
  protected static final Translator bundle = I18nManager.getTranslator();

  /**
   * The archive browser the command works in.
   */
  protected ArchiveBrowser archiveBrowser;

  /**
   * @param archiveBrowser The archive browser the command works in.
   */
  public ArchiveAction(ArchiveBrowser archiveBrowser) {
    this.archiveBrowser = archiveBrowser;
  }

  /**
   * @return The archive browser the command works in.
   */
  public ArchiveBrowser getArchiveBrowser() {
    return archiveBrowser;
  }

  /**
   * @return <code>true</code> if the command can run on the current state of the browser.
   */
  public abstract boolean isEnabled();

  /**
   * Does the work of the command.
   */
  public abstract void perform();

  /**
   * Runs the command if it is enabled.
   */
  public void execute() {
    // The check is made on every call, so a disabled command does nothing and reports nothing;
    // calling perform directly skips it.
    if (isEnabled()) {
      perform();
    }
  }

  /**
   * @param key A message key.
   * @return The translated message.
   */
  protected String getString(String key) {
    // Looks the key up in the shared translator.
    return bundle.getString(key);
  }
}
