/*
 * Turns the launch arguments into the argument array for the license check. A null array becomes
 * an empty one, and any other array is passed through unchanged.
 */
package ro.dalvetec.exml.launcher;

/**
 * Prepares the license check arguments for the distribution that runs.
 */
public class OemEnvironment {
  /**
   * Utility class.
   */
  private OemEnvironment() {
  }

  /**
   * @param args The application arguments.
   * @return The arguments for the license check; a standard distribution adds nothing to them.
   */
  public static String[] checkForOEMEnvironment(String[] args) {
    return args == null ? new String[0] : args;
  }
}
