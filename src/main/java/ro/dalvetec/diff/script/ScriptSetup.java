/*
 * Gives script entry points one call to make before anything else, which records the script name
 * through ArgumentsHelper.
 */
package ro.dalvetec.diff.script;

/**
 * The setup every script does first.
 */
public final class ScriptSetup {

  private ScriptSetup() {
  }

  /**
   * Prepares a script run; the same as {@link ArgumentsHelper#setApplicationName(String)}.
   *
   * @param name The name of the script.
   */
  public static void initialize(String name) {
    ArgumentsHelper.setApplicationName(name);
  }
}
