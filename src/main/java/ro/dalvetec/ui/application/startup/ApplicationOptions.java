/*
 * Eagerly created singleton holding the start arguments.
 */
package ro.dalvetec.ui.application.startup;

/**
 * The arguments the application was started with.
 */
public class ApplicationOptions {
  /**
   * The single instance.
   */
  private static final ApplicationOptions INSTANCE = new ApplicationOptions();
  /**
   * The start arguments.
   */
  private String[] arguments = new String[0];

  /**
   * @return The single instance.
   */
  public static ApplicationOptions getInstance() {
    return INSTANCE;
  }

  /**
   * @return The start arguments, never <code>null</code>.
   */
  public String[] getArguments() {
    return arguments.clone();
  }

  /**
   * @param arguments The start arguments.
   */
  public void setArguments(String[] arguments) {
    // Null is stored as an empty array, so getArguments never returns null; cloning here and in
    // getArguments keeps every caller from changing the stored array.
    this.arguments = arguments == null ? new String[0] : arguments.clone();
  }
}
