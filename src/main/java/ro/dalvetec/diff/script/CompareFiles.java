/*
 * Holds the option table of the comparison scripts as constant arrays, each {key, value name, help
 * text}, together with the exceptions those scripts throw. The directory options reuse the keys of
 * the file options, so one key means a file or a directory depending on the script that reads it.
 * fileOptions and getDiffOptionArgs hand out the array instances declared here.
 * ConfigOptionsReader.checkOptions tells options apart by reference (==), so an equal copy of an
 * array in place of a constant would no longer be recognised. generalNotes builds its text from
 * the key in configOption, so changing that key also changes the help.
 */
package ro.dalvetec.diff.script;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The options shared by the comparison scripts: the compared paths, the configuration file, the
 * report and logging options and the diff options, each as an array of
 * {option key, value name, help text}; and the exceptions the scripts report.
 */
public final class CompareFiles {

  /**
   * First file path.
   */
  static final String[] firstFileArgs = {"-fp", "firstFilePath",
      "Path of the 1st compared file (it can also be given as a 'file://' URL).\n"};
  /**
   * Second file path.
   */
  static final String[] secondFileArgs = {"-sp", "secondFilePath",
      "Path of the 2nd compared file (it can also be given as a 'file://' URL).\n"};
  /**
   * Base (ancestor) file path of a 3-way comparison.
   */
  static final String[] baseFileArgs = {"-bp", "baseFilePath",
      "Path of the base file of a 3-way comparison (it can also be given as a 'file://' URL).\n"};

  /**
   * First directory path (same key as the first file path, so one configuration file serves both
   * scripts).
   */
  static final String[] firstDirOption = {firstFileArgs[0], "firstDirPath",
      "Path of the 1st compared directory.\n"};
  /**
   * Second directory path.
   */
  static final String[] secondDirOption = {secondFileArgs[0], "secondDirPath",
      "Path of the 2nd compared directory.\n"};
  /**
   * Base directory path.
   */
  static final String[] baseDirOption = {baseFileArgs[0], "baseDirPath",
      "Path of the base directory of a 3-way comparison.\n"};

  /**
   * Configuration file providing the arguments.
   */
  static final String[] configOption = {"-cf", "configFilePath",
      "Path of a JSON, YAML or XML configuration file providing the arguments. When used, it must be the "
      + "first argument; arguments given after it on the command line override the ones in the file.\n"};
  /**
   * Debug mode.
   */
  static final String[] debugOption = {"-debug", "debugMode",
      "Set this to \"true\" to print the stack traces of the errors. Default value = \"false\".\n"};
  /**
   * Report type.
   */
  static final String[] reportTypeOption = {"-rt", "reportType",
      "The type of the report: \"html\" or \"htm\" (optionally with the \"/ifcr\" qualifier).\n"};
  /**
   * Output file.
   */
  static final String[] outFileOption = {"-outfile", "outputFile",
      "Path of the file the report is written to (it can also be given as a 'file://' URL). "
      + "When missing, the report is printed to the console.\n"};
  /**
   * Log file.
   */
  static final String[] logOption = {"-log", "logFile",
      "Path of a file receiving the log messages.\n"};
  /**
   * Verbosity.
   */
  static final String[] verbosityOption = {"-verbosity", "verbosityLevel",
      "The amount of messages printed: \"quiet\", \"normal\" or \"verbose\".\n"};

  /**
   * Diff algorithm.
   */
  static final String[] algorithmOption = {"-alg", "algorithm",
      "The comparison algorithm used for the content of the files: \"auto\", \"characters\", \"words\", "
      + "\"lines\", \"syntax\", \"xmlFast\" or \"xmlAccurate\". Default value = \"auto\".\n"};
  /**
   * Maximum number of differences.
   */
  static final String[] maxDiffsOption = {"-md", "maxDiffs",
      "The maximum number of differences reported for a pair of files. Default value = \"5000\".\n"};
  /**
   * The flag options from here to ignoreEmptyElementsStateOption accept only "true" or "false" in
   * a configuration file: checkOptions trims the value and compares it ignoring case, so " TRUE "
   * passes and "yes" is rejected.
   */
  static final String[] ignoreWhitespacesOption = {"-iws", "ignoreWhitespaces",
      "Set this to \"true\" to ignore whitespace differences. Default value = \"false\".\n"};
  static final String[] ignorePIOption = {"-ipi", "ignoreProcessingInstructions",
      "Set this to \"true\" to ignore processing instructions. Default value = \"false\".\n"};
  static final String[] ignoreCommentsOption = {"-icm", "ignoreComments",
      "Set this to \"true\" to ignore comments. Default value = \"false\".\n"};
  static final String[] ignoreCDATAOption = {"-icd", "ignoreCDATA",
      "Set this to \"true\" to ignore CDATA sections. Default value = \"false\".\n"};
  static final String[] ignoreDOCTYPEOption = {"-idt", "ignoreDOCTYPE",
      "Set this to \"true\" to ignore the DOCTYPE declarations. Default value = \"false\".\n"};
  static final String[] ignoreTextOption = {"-itx", "ignoreText",
      "Set this to \"true\" to ignore the text content. Default value = \"false\".\n"};
  static final String[] ignoreNamespacesOption = {"-ins", "ignoreNamespaces",
      "Set this to \"true\" to ignore namespaces. Default value = \"false\".\n"};
  static final String[] ignoreNamespaceDeclarationsOption = {"-insd", "ignoreNamespaceDeclarations",
      "Set this to \"true\" to ignore namespace declarations. Default value = \"false\".\n"};
  static final String[] ignorePrefixesOption = {"-ipx", "ignorePrefixes",
      "Set this to \"true\" to ignore namespace prefixes. Default value = \"false\".\n"};
  /**
   * Unlike the flags above, this one defaults to true, so the help asks for "false" to turn the
   * check on; checkOptions accepts either value.
   */
  static final String[] ignoreAttributesOrderOption = {"-iao", "ignoreAttributesOrder",
      "Set this to \"false\" to take the order of the attributes into account. Default value = \"true\".\n"};
  /**
   * Same inverted default as the attributes order flag; its value name differs from the field
   * name, and the value name (index 1) is what the checkOptions error message shows.
   */
  static final String[] ignoreEmptyElementsStateOption = {"-iee", "ignoreExpansionStateOfEmptyElements",
      "Set this to \"false\" to tell <a/> from <a></a>. Default value = \"true\".\n"};
  /**
   * Free text: checkOptions finds this option by reference and skips it, so any XPath string
   * passes that check.
   */
  static final String[] ignoreNodesByXPathOption = {"-ixp", "ignoreNodesByXPath",
      "An XPath expression selecting the nodes ignored in the comparison of XML files.\n"};

  /**
   * Notes common to the help of the scripts.
   */
  static final String generalNotes =
      " Relative paths are resolved against the current working directory.\n"
      + " A configuration file (" + configOption[0] + ") holds the same options: in JSON or YAML as a map\n"
      + " from option names (with or without the leading '-') to values, or as a list of\n"
      + " {\"id\": ..., \"value\": ..., \"alias\": ...} entries; in XML as <option> elements holding\n"
      + " <id>, <value> and <alias> elements.";

  /**
   * The diff options.
   */
  private static final List<String[]> diffOptionArgs = Arrays.asList(algorithmOption, maxDiffsOption,
      ignoreWhitespacesOption, ignorePIOption, ignoreCommentsOption, ignoreCDATAOption, ignoreDOCTYPEOption,
      ignoreTextOption, ignoreNamespacesOption, ignoreNamespaceDeclarationsOption, ignorePrefixesOption,
      ignoreAttributesOrderOption, ignoreEmptyElementsStateOption, ignoreNodesByXPathOption);

  /**
   * Not instantiable; only the static members are used.
   */
  private CompareFiles() {
  }

  /**
   * @return The diff options, each as {key, value name, help}.
   */
  static List<String[]> getDiffOptionArgs() {
    // Returns the shared list itself, not a copy: Arrays.asList rejects add and remove, but a set
    // call would change what every later caller sees, checkOptions included.
    return diffOptionArgs;
  }

  /**
   * @return A new list with the options of a files comparison (configuration, report, logging and
   *         diff options), the array instances being the constants of this class.
   */
  static List<String[]> fileOptions() {
    // A new ArrayList on each call, so a caller can add its own path options without touching the
    // shared diff list.
    List<String[]> result = new ArrayList<>();
    // The list keeps this order: configuration first, then debug, report type, output, log and
    // verbosity, then the diff options in diffOptionArgs order.
    result.add(configOption);
    result.add(debugOption);
    result.add(reportTypeOption);
    result.add(outFileOption);
    result.add(logOption);
    result.add(verbosityOption);
    // Copies only the references, so the entries stay identical (==) to the constants and still
    // match the reference checks in checkOptions.
    result.addAll(diffOptionArgs);
    return result;
  }

  /**
   * An operation of a script failed; the message is printed to the user.
   */
  public static class OperationException extends Exception {
    /**
     * Constructor.
     *
     * @param message The message, starting with "ERROR: ".
     */
    public OperationException(String message) {
      super(message);
    }
  }

  /**
   * The arguments given to a script are wrong.
   */
  public static class InvalidArgumentsException extends Exception {
    /**
     * Constructor.
     *
     * @param message The message, starting with "ERROR: ".
     */
    public InvalidArgumentsException(String message) {
      // The message is stored unchanged; the "ERROR: " prefix is added by whoever builds it.
      super(message);
    }
  }

  /**
   * The options read from a configuration file are wrong.
   */
  public static class OptionsException extends InvalidArgumentsException {
    /**
     * Constructor.
     *
     * @param message The message, starting with "ERROR: ".
     */
    public OptionsException(String message) {
      // Being a subclass of InvalidArgumentsException, it is caught by any handler of that type,
      // so configuration file errors take the same path as wrong command-line arguments.
      super(message);
    }
  }
}
