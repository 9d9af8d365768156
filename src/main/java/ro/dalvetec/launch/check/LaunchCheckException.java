/*
 * A checked exception whose message says why the launch check refused to start the program.
 */
package ro.dalvetec.launch.check;

/**
 * The check made before a program starts (the license) refused the start.
 */
public class LaunchCheckException extends Exception {

  /**
   * Constructor.
   *
   * @param message Why the start was refused.
   */
  public LaunchCheckException(String message) {
    super(message);
  }
}
