/*
 * Recognizes a help argument on the command line by exact match against four spellings.
 */
package ro.dalvetec.util;

/**
 * Helpers for the command-line arguments of the scripts.
 */
public class ArgumentUtils {

  /**
   * The spellings of the help argument.
   */
  private static final String[] HELP_ARGUMENTS = {"-help", "--help", "-h", "--h"};

  /**
   * Static methods only.
   */
  protected ArgumentUtils() {
  }

  /**
   * @param arg A command-line argument.
   * @return <code>true</code> if it asks for the help text (-help, --help, -h or --h).
   */
  public static boolean isHelpArgument(String arg) {
    if (arg != null) {
      for (String help : HELP_ARGUMENTS) {
        // The match is exact and case-sensitive, so "-HELP" is not a help argument; a null
        // argument gives false.
        if (help.equals(arg)) {
          return true;
        }
      }
    }
    return false;
  }
}
