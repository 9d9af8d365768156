/*
 * Lets a caller that needs only the diff options of a configuration file use the reading of
 * ArgumentsHelper. The calls go in order: resolve the path, read all options by key, keep the
 * wanted keys, reject the first wrong value, then build the DiffOptions. Every OperationException
 * from ArgumentsHelper becomes an OptionsException with the same message, so callers handle
 * configuration errors as argument errors.
 */
package ro.dalvetec.diff.script;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;

/**
 * Reads the options of a JSON/YAML/XML configuration file for the scripts that take only options
 * from it (the hash report); the file format is the one of {@link ArgumentsHelper}, whose reading
 * it uses, but wrong values are errors here instead of warnings.
 */
public final class ConfigOptionsReader {

  private ConfigOptionsReader() {
  }

  /**
   * @param path The path or 'file:' URL of the configuration file.
   * @param mustExist <code>true</code> if a missing file is an error.
   * @return The configuration file.
   * @throws CompareFiles.OptionsException If the file is missing.
   */
  public static File loadConfig(String path, boolean mustExist) throws CompareFiles.OptionsException {
    try {
      return ArgumentsHelper.resolveArgumentsFile(path, mustExist);
    } catch (CompareFiles.OperationException e) {
      // Rethrown with the same message, so a missing file reaches the handler of wrong arguments
      // rather than that of failed operations.
      throw new CompareFiles.OptionsException(e.getMessage());
    }
  }

  /**
   * @param configFile The configuration file.
   * @return All the options of the file, keyed by option key.
   * @throws CompareFiles.OptionsException If the file cannot be read.
   * @throws ErrorListException If the file cannot be parsed.
   */
  public static Map<String, String> parseOptions(File configFile)
      throws CompareFiles.OptionsException, ErrorListException {
    try {
      return ArgumentsHelper.readArgumentsFile(configFile);
    } catch (CompareFiles.OperationException e) {
      throw new CompareFiles.OptionsException(e.getMessage());
    }
  }

  /**
   * @param options The options.
   * @param keys The wanted keys.
   * @return A new map with only the wanted options.
   */
  public static Map<String, String> selectOptions(Map<String, String> options, List<String> keys) {
    // A LinkedHashMap keeps the options in the order the parsed map gives them. Keys are matched
    // exactly, by equals, through List.contains, so a key spelled differently from the wanted list
    // is dropped; an empty key list gives an empty map.
    Map<String, String> result = new LinkedHashMap<>();
    for (Map.Entry<String, String> e : options.entrySet()) {
      if (keys.contains(e.getKey())) {
        result.put(e.getKey(), e.getValue());
      }
    }
    return result;
  }

  /**
   * Checks the values of the diff options: flags must be true or false, the algorithm a known
   * name or code, the limit of differences a number.
   *
   * @param options The options.
   * @throws CompareFiles.OptionsException For the first wrong value.
   */
  public static void checkOptions(Map<String, String> options) throws CompareFiles.OptionsException {
    for (String[] opt : CompareFiles.getDiffOptionArgs()) {
      String value = options.get(opt[0]);
      // Absent options are skipped, and the XPath option is free text, found by reference to its
      // constant.
      if (value == null || opt == CompareFiles.ignoreNodesByXPathOption) {
        continue;
      }
      Map<String, String> single = new LinkedHashMap<>();
      single.put(opt[0], value);
      boolean wrong;
      // The algorithm and the limit of differences get their own checks; every other diff option
      // is treated as a flag.
      if (opt == CompareFiles.algorithmOption || opt == CompareFiles.maxDiffsOption) {
        try {
          if (opt == CompareFiles.maxDiffsOption) {
            // Only whether parsing succeeds matters: " 5000 " and even "-1" pass after trimming,
            // while "5k" or a number beyond the int range throws NumberFormatException and is
            // marked wrong.
            Integer.parseInt(value.trim());
            wrong = false;
          } else {
            // Whole trimmed value, ignoring case: for example "XML-Fast", "syntax-aware",
            // "syntaxaware" and "3" pass, while "7" or "xml fast" fail.
            wrong = !value.trim().matches("(?i)auto|characters|words|lines|syntax(-?aware)?|xml-?fast|xml-?accurate|[0-6]");
          }
        } catch (NumberFormatException e) {
          wrong = true;
        }
      } else {
        wrong = !"true".equalsIgnoreCase(value.trim()) && !"false".equalsIgnoreCase(value.trim());
      }
      if (wrong) {
        // Stops at the first wrong option in diffOptionArgs order, naming its key and its value
        // name.
        throw new CompareFiles.OptionsException("ERROR: Wrong value \"" + value + "\" for the option "
            + opt[0] + " (" + opt[1] + ") in the diff options configuration file.");
      }
    }
  }

  /**
   * @param options The checked options.
   * @return The diff options they describe.
   */
  public static DiffOptions createDiffOptions(Map<String, ?> options) {
    // Expects options that have already passed checkOptions, as the parameter description says.
    return ArgumentsHelper.createDiffOptions(options);
  }
}
