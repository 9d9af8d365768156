/*
 * Holds one outside validation program: display name, native name, content type, executable and
 * argument string. All of them are read back through getters, and no setters exist. CustomScanners
 * loads instances from the options, and CustomErrorScanner builds its command from the executable
 * and the arguments.
 */
package ro.dalvetec.customscanners;

import ro.dalvetec.options.PersistentObject;

/**
 * A validation engine the user adds in the options: an outside program run on the document, whose
 * output lines are the problems.
 */
public class PluggableErrorScannerConfiguration implements PersistentObject {

  /**
   * The engine name shown to the user.
   */
  private String name;

  /**
   * The engine name the validation units refer to.
   */
  private String nativeName;

  /**
   * The content type the engine validates ("text/xml"...).
   */
  private String inputType;

  /**
   * The program.
   */
  private String executable;

  /**
   * The arguments, with editor variables (${cf} is the document).
   */
  private String arguments;

  /**
   * Constructor for persistence.
   */
  public PluggableErrorScannerConfiguration() {
  }

  /**
   * @param name The engine name.
   * @param inputType The content type it validates.
   * @param executable The program.
   * @param arguments The arguments, with editor variables.
   */
  public PluggableErrorScannerConfiguration(String name, String inputType, String executable, String arguments) {
    this.name = name;
    // With this constructor the native name equals the display name, so lookups by native name use
    // the name the user sees.
    this.nativeName = name;
    this.inputType = inputType;
    this.executable = executable;
    this.arguments = arguments;
  }

  /**
   * @return The engine name shown to the user.
   */
  public String getName() {
    return name;
  }

  /**
   * @return The engine name the validation units refer to.
   */
  public String getNativeName() {
    return nativeName;
  }

  /**
   * @return The content type it validates.
   */
  public String getInputType() {
    return inputType;
  }

  /**
   * @return The program.
   */
  public String getExecutable() {
    return executable;
  }

  /**
   * @return The arguments, with editor variables.
   */
  public String getArguments() {
    return arguments;
  }

  @Override
  public Object clone() {
    try {
      // Object.clone copies each field; since all fields are strings, the copy shares nothing
      // mutable with the original.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // A CloneNotSupportedException, thrown by Object.clone when the class is not Cloneable, is
      // turned into an unchecked exception.
      throw new IllegalStateException(e);
    }
  }
}
