/*
 * Helpers for the command-line comparison scripts. Arguments come either from the command line
 * through parseOptions or from a configuration file through resolveArgumentsFile and
 * readArgumentsFile, whose JSON and YAML content addArguments flattens into keys with a leading
 * '-'. The normalize methods then rewrite values in place in the map: paths unquoted, flags as
 * "true"/"false", the algorithm as a number and bad report options removed. createDiffOptions then
 * turns them into DiffOptions. Problems with a usable default are printed to System.err; others
 * are thrown as CompareFiles.OperationException or ErrorListException.
 */
package ro.dalvetec.diff.script;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.error.MarkedYAMLException;
import org.yaml.snakeyaml.error.YAMLException;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;

/**
 * The command-line handling shared by the comparison scripts: parsing and normalizing the
 * arguments, reading them from a JSON/YAML/XML configuration file, building the diff options and
 * writing the report.
 */
public final class ArgumentsHelper {

  /**
   * Error prefix of the messages.
   */
  private static final String ERROR = "ERROR: ";

  /**
   * The name of the running script.
   */
  private static String applicationName;

  private ArgumentsHelper() {
  }

  /**
   * Sets the name of the running script; the scripts run without a display.
   *
   * @param name The name.
   */
  public static void setApplicationName(String name) {
    // Static state shared by every caller in the JVM. Headless mode only takes effect if set
    // before AWT is first initialized, so this call belongs at the start of a script.
    applicationName = name;
    System.setProperty("java.awt.headless", "true");
  }

  /**
   * @return The name of the running script, or <code>null</code>.
   */
  public static String getApplicationName() {
    return applicationName;
  }

  /**
   * Parses the options from the given position on. A known option followed by a value takes it;
   * one followed by another option or by nothing gets "true" (a flag). Unknown arguments are
   * reported and skipped.
   *
   * @param args The arguments.
   * @param knownOptions The option keys.
   * @param from The index of the first argument to parse.
   * @return The option values by key.
   */
  public static Map<String, String> parseOptions(String[] args, List<String> knownOptions, int from) {
    // Example with known keys -a, -b and -c: ["-a", "x", "-b", "-c"] gives {-a=x, -b=true,
    // -c=true}. Any argument that is not a known key is taken as a value, even one starting with
    // '-', so a value can never equal a known key. A repeated key keeps its first position in the
    // map and its last value.
    Map<String, String> result = new LinkedHashMap<>();
    int i = from;
    while (i < args.length) {
      String arg = args[i];
      if (!knownOptions.contains(arg)) {
        System.err.println("WARNING: Unexpected argument \"" + arg + "\" ignored.");
        i++;
      } else if (i + 1 < args.length && !knownOptions.contains(args[i + 1])) {
        result.put(arg, args[i + 1]);
        i += 2;
      } else {
        result.put(arg, "true");
        i++;
      }
    }
    return result;
  }

  /**
   * @param args The arguments read from a file.
   * @param knownOptions The accepted keys.
   * @return The arguments whose keys are known, in a new map.
   */
  public static Map<String, String> filterKnownArguments(Map<String, String> args, List<String> knownOptions) {
    // Order is kept; only keys are checked, and values pass through as given.
    Map<String, String> result = new LinkedHashMap<>();
    for (Map.Entry<String, String> e : args.entrySet()) {
      if (knownOptions.contains(e.getKey())) {
        result.put(e.getKey(), e.getValue());
      } else {
        System.err.println("WARNING: Unknown option \"" + e.getKey() + "\" in the configuration file ignored.");
      }
    }
    return result;
  }

  /**
   * Resolves the path of a configuration file against the current directory.
   *
   * @param path The path or 'file:' URL.
   * @param mustExist <code>true</code> if a missing file is an error.
   * @return The file.
   * @throws CompareFiles.OperationException If the file is missing or not a file.
   */
  public static File resolveArgumentsFile(String path, boolean mustExist) throws CompareFiles.OperationException {
    File file;
    // A 'file:' URL goes through URI to File; File(URI) throws IllegalArgumentException for a URI
    // it cannot map to a local file, and that is reported like a malformed URL.
    if (path.startsWith("file:")) {
      try {
        file = new File(new URL(path).toURI());
      } catch (MalformedURLException | URISyntaxException | IllegalArgumentException e) {
        throw new CompareFiles.OperationException(ERROR + "Wrong configuration file URL: " + path);
      }
    } else {
      file = new File(path);
    }
    // Relative paths become absolute against the current directory, with '.' and '..' resolved,
    // e.g. "conf/../opts.json" becomes opts.json in the current directory.
    file = file.getAbsoluteFile().toPath().normalize().toFile();
    // isFile also rejects a directory; with mustExist false a missing path is returned as is.
    if (mustExist && !file.isFile()) {
      throw new CompareFiles.OperationException(ERROR + "Configuration file not found: " + file);
    }
    return file;
  }

  /**
   * Reads the arguments of a configuration file: XML (see {@link DiffOptionsParser}), JSON or YAML.
   * JSON and YAML hold a map from option names (with or without the leading '-') to values, or a
   * list of entries with "id", "value" and optionally "alias" (also under an "options" key).
   *
   * @param file The configuration file.
   * @return The arguments, keyed by option key (with the leading '-').
   * @throws CompareFiles.OperationException If the file cannot be read.
   * @throws ErrorListException If the file cannot be parsed.
   */
  public static Map<String, String> readArgumentsFile(File file)
      throws CompareFiles.OperationException, ErrorListException {
    // The extension is compared case-insensitively; ".json" selects Jackson, and every other
    // non-XML name, such as ".yaml" or ".yml", is read as YAML.
    String name = file.getName().toLowerCase();
    if (name.endsWith(".xml")) {
      Map<String, String> parsed = DiffOptionsParser.parseOptions(file, allOptionKeys());
      // A null result from the XML parser is treated as an empty set of arguments.
      return parsed != null ? parsed : new LinkedHashMap<>();
    }
    String systemId = file.toURI().toString();
    Object data;
    try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      if (name.endsWith(".json")) {
        data = new ObjectMapper().readValue(reader, Object.class);
      } else {
        data = new Yaml().load(reader);
      }
    } catch (JsonProcessingException e) {
      // JsonProcessingException is an IOException, so it has to be caught before the IOException
      // branch, or a syntax error would be reported as a read failure. Jackson's 1-based line and
      // column are used as they are; 0 marks an unknown position.
      JsonLocation loc = e.getLocation();
      throw errors(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL, e.getOriginalMessage(), systemId,
          loc != null ? loc.getLineNr() : 0, loc != null ? loc.getColumnNr() : 0));
    } catch (MarkedYAMLException e) {
      // SnakeYAML marks count from 0, hence the +1 to match the 1-based JSON positions;
      // MarkedYAMLException is caught before its superclass YAMLException, which carries no
      // position.
      Mark mark = e.getProblemMark();
      throw errors(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL, e.getProblem(), systemId,
          mark != null ? mark.getLine() + 1 : 0, mark != null ? mark.getColumn() + 1 : 0));
    } catch (YAMLException e) {
      throw errors(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL, e.getMessage(), systemId, 0, 0));
    } catch (IOException e) {
      throw new CompareFiles.OperationException(ERROR + "Could not read the configuration file: " + file);
    }
    Map<String, String> result = new LinkedHashMap<>();
    // An empty YAML document loads as null and a top-level scalar is neither map nor list; both
    // give an empty map.
    addArguments(data, result);
    return result;
  }

  private static ErrorListException errors(DocumentPositionedInfo dpi) {
    List<DocumentPositionedInfo> list = new ArrayList<>();
    list.add(dpi);
    return new ErrorListException(list);
  }

  /**
   * Adds the arguments of a parsed JSON/YAML value.
   */
  private static void addArguments(Object data, Map<String, String> result) {
    // A map with an "id" key is one list entry, handled by addEntry. Otherwise each scalar value
    // becomes an argument under its key, with '-' added if missing: {"a": 1} gives -a=1 via
    // String.valueOf. Nested maps and lists are dropped except under "options", which is read
    // recursively, and null values are skipped. Keys are not checked against the known options
    // here, and a later key overwrites an earlier one.
    if (data instanceof Map) {
      Map<?, ?> map = (Map<?, ?>) data;
      if (map.containsKey("id")) {
        addEntry(map, result);
      } else {
        for (Map.Entry<?, ?> e : map.entrySet()) {
          String key = String.valueOf(e.getKey());
          if ("options".equals(key) && (e.getValue() instanceof Collection || e.getValue() instanceof Map)) {
            addArguments(e.getValue(), result);
          } else if (e.getValue() != null && !(e.getValue() instanceof Collection)
              && !(e.getValue() instanceof Map)) {
            result.put(dashed(key), String.valueOf(e.getValue()));
          }
        }
      }
    } else if (data instanceof Collection) {
      // In a list only maps are read; scalars in it are ignored.
      for (Object item : (Collection<?>) data) {
        if (item instanceof Map) {
          addArguments(item, result);
        }
      }
    }
  }

  /**
   * Adds an {"id", "value", "alias"} entry; the alias of a file path goes to the matching
   * directory alias key.
   */
  private static void addEntry(Map<?, ?> entry, Map<String, String> result) {
    // An entry without a value, or with an empty one, is skipped together with its alias.
    Object value = entry.get("value");
    if (value == null || String.valueOf(value).isEmpty()) {
      return;
    }
    // String.valueOf turns a null id into "null", so such an entry is stored under "-null".
    String key = dashed(String.valueOf(entry.get("id")));
    result.put(key, String.valueOf(value));
    Object alias = entry.get("alias");
    if (alias != null && !String.valueOf(alias).isEmpty()) {
      // An alias is kept only for the first, second and base file keys, stored under index 4 of
      // the matching directory argument array; on other entries it is ignored.
      if (CompareFiles.firstFileArgs[0].equals(key)) {
        result.put(CompareDirs.firstDirArgs[4], String.valueOf(alias));
      } else if (CompareFiles.secondFileArgs[0].equals(key)) {
        result.put(CompareDirs.secondDirArgs[4], String.valueOf(alias));
      } else if (CompareFiles.baseFileArgs[0].equals(key)) {
        result.put(CompareDirs.baseDirArgs[4], String.valueOf(alias));
      }
    }
  }

  private static String dashed(String key) {
    // "a" gives "-a" and "-a" stays as it is, so both spellings end up as the same argument.
    return key.startsWith("-") ? key : "-" + key;
  }

  /**
   * @return Every option key a configuration file may hold.
   */
  private static List<String> allOptionKeys() {
    // Index 0 of each option array is its key; for the three directory arguments index 4 is added
    // too, so their alias keys are accepted in XML files.
    List<String> keys = new ArrayList<>();
    for (String[] opt : CompareFiles.fileOptions()) {
      keys.add(opt[0]);
    }
    for (String[] opt : new String[][] {CompareDirs.firstDirArgs, CompareDirs.secondDirArgs, CompareDirs.baseDirArgs}) {
      keys.add(opt[0]);
      keys.add(opt[4]);
    }
    for (String[] opt : new String[][] {CompareDirs.suppressLinksArgs, CompareDirs.includeFilesArgs,
        CompareDirs.includeSubdirsArgs, CompareDirs.includeArchivesArgs, CompareDirs.excludeFilesArgs,
        CompareDirs.excludeSubdirsArgs, CompareDirs.comparisonModeArgs, CompareDirs.outputFormatArgs,
        CompareDirs.mergeArgs, CompareDirs.mergeOutputArgs}) {
      keys.add(opt[0]);
    }
    return keys;
  }

  /**
   * Removes the quotes around the directory paths.
   *
   * @param args The arguments.
   * @param hasBaseDir <code>true</code> for a 3-way comparison.
   */
  public static void normalizeDirPaths(Map<String, String> args, boolean hasBaseDir) {
    // The base directory key is handled only for a 3-way comparison.
    List<String> keys = new ArrayList<>();
    keys.add(CompareDirs.firstDirArgs[0]);
    keys.add(CompareDirs.secondDirArgs[0]);
    if (hasBaseDir) {
      keys.add(CompareDirs.baseDirArgs[0]);
    }
    for (String key : keys) {
      String value = args.get(key);
      if (value != null) {
        // Trims the value and removes one pair of surrounding double quotes, e.g. '  "my dir" '
        // gives 'my dir'; a lone '"' stays, and the trimmed value is stored even without quotes.
        value = value.trim();
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
          value = value.substring(1, value.length() - 1);
        }
        args.put(key, value);
      }
    }
  }

  /**
   * Normalizes the diff options: flags to "true"/"false", the algorithm and the limit of
   * differences to numbers.
   *
   * @param args The arguments.
   */
  public static void normalizeDiffOptions(Map<String, String> args) {
    // Option arrays are matched by identity, so the checks hold only for the array instances held
    // by CompareFiles. Options not given stay absent, so createDiffOptions keeps their defaults.
    for (String[] opt : CompareFiles.getDiffOptionArgs()) {
      String key = opt[0];
      // The XPath option carries an expression, not a flag, so it is left for createDiffOptions.
      if (!args.containsKey(key) || opt == CompareFiles.ignoreNodesByXPathOption) {
        continue;
      }
      if (opt == CompareFiles.algorithmOption) {
        // The algorithm is stored as its number, e.g. "XML-Fast" becomes "5"; an unknown name
        // becomes "0" with a warning.
        int code = algorithmCode(args.get(key));
        if (code < 0) {
          System.err.println("Algorithm option wrongly specified.\nAssumed 'auto' by default.\n");
          code = 0;
        }
        args.put(key, Integer.toString(code));
      } else if (opt == CompareFiles.maxDiffsOption) {
        try {
          // " 200 " is stored as "200"; a value that is not an integer is removed, so the default
          // limit applies.
          args.put(key, Integer.toString(Integer.parseInt(args.get(key).trim())));
        } catch (NumberFormatException e) {
          System.err.println("Maximum number of differences wrongly specified.\nAssumed the default.\n");
          args.remove(key);
        }
      } else {
        normalizeBooleanArgument(args, key, opt[1]);
      }
    }
  }

  /**
   * @return The algorithm code of a name or number, -1 if unknown.
   */
  private static int algorithmCode(String value) {
    // The value is lowercased with '-' and '_' removed, then matched against the names or their
    // index as text: "Syntax_Aware" gives "syntaxaware" and 4, "3" gives 3, and "7" or null give
    // -1.
    String[] names = {"auto", "characters", "words", "lines", "syntax", "xmlfast", "xmlaccurate"};
    String v = value == null ? "" : value.trim().toLowerCase().replace("-", "").replace("_", "");
    for (int i = 0; i < names.length; i++) {
      if (names[i].equals(v) || Integer.toString(i).equals(v)) {
        return i;
      }
    }
    if ("syntaxaware".equals(v)) {
      return 4;
    }
    return -1;
  }

  /**
   * Normalizes a boolean option: a flag given alone is "true", a value other than true/false is
   * reported and taken as "false".
   *
   * @param args The arguments.
   * @param key The option key.
   * @param label The option name shown in the warning.
   */
  public static void normalizeBooleanArgument(Map<String, String> args, String key, String label) {
    if (args.containsKey(key)) {
      String value = args.get(key);
      // A key present with a null or blank value counts as a flag given alone. Case and
      // surrounding spaces are ignored, so " TRUE " gives "true", while "yes" prints the warning
      // and gives "false".
      if (value == null || value.trim().isEmpty() || "true".equalsIgnoreCase(value.trim())) {
        args.put(key, "true");
      } else if ("false".equalsIgnoreCase(value.trim())) {
        args.put(key, "false");
      } else {
        System.err.println(label + " option wrongly specified.\nAssumed 'false' by default.\n");
        args.put(key, "false");
      }
    }
  }

  /**
   * Normalizes the report arguments: a report type other than html/htm (with or without "/ifcr")
   * is dropped, an empty output file is dropped.
   *
   * @param args The arguments.
   */
  public static void normalizeReportArguments(Map<String, String> args) {
    // Accepted types are stored trimmed and lowercased, e.g. " HTML/IFCR" becomes "html/ifcr".
    String type = args.get(CompareFiles.reportTypeOption[0]);
    if (type != null) {
      String t = type.trim().toLowerCase();
      if (!("html".equals(t) || "htm".equals(t) || "html/ifcr".equals(t) || "htm/ifcr".equals(t))) {
        System.err.println("Report type option wrongly specified and therefore not considered.\n");
        args.remove(CompareFiles.reportTypeOption[0]);
      } else {
        args.put(CompareFiles.reportTypeOption[0], t);
      }
    }
    String out = args.get(CompareFiles.outFileOption[0]);
    // "true" is compared exactly because parseOptions stores that string for an option given
    // without a value; a blank value and that flag value both remove the key.
    if (out != null && (out.trim().isEmpty() || "true".equals(out))) {
      System.err.println("No output file given through the '" + CompareFiles.outFileOption[0]
          + "' argument; the report is printed to the console.\n");
      args.remove(CompareFiles.outFileOption[0]);
    }
  }

  /**
   * Converts a path or 'file:' URL to a file URL, relative paths being resolved against the
   * current directory.
   *
   * @param path The path.
   * @param relativeToWorkingDir <code>true</code> to resolve a relative path against the current
   *          directory.
   * @return The URL.
   * @throws CompareFiles.OperationException If the path cannot be converted.
   */
  public static URL toFileUrl(String path, boolean relativeToWorkingDir) throws CompareFiles.OperationException {
    try {
      // A 'file:' value is returned as a URL unchanged, whatever relativeToWorkingDir says.
      // Otherwise File.toURI resolves a relative path against the current directory anyway; the
      // flag adds only the removal of '.' and '..', so "a/../b" becomes b in the current
      // directory.
      if (path.startsWith("file:")) {
        return new URL(path);
      }
      File file = new File(path);
      if (relativeToWorkingDir) {
        file = file.getAbsoluteFile().toPath().normalize().toFile();
      }
      return file.toURI().toURL();
    } catch (MalformedURLException e) {
      throw new CompareFiles.OperationException(ERROR + "Wrong path: " + path);
    }
  }

  /**
   * Writes the report to the file of the URL, creating its parent directories.
   *
   * @param content The report.
   * @param url The destination.
   * @return <code>true</code> if it was written.
   */
  public static boolean writeReport(String content, URL url) {
    try {
      // new File(URI) throws IllegalArgumentException for a URL that is not a local file; like I/O
      // errors it is printed and false is returned. An existing file is overwritten with UTF-8
      // bytes.
      File file = new File(url.toURI());
      if (file.getParentFile() != null) {
        Files.createDirectories(file.getParentFile().toPath());
      }
      Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
      return true;
    } catch (IOException | URISyntaxException | IllegalArgumentException e) {
      System.err.println("ERROR: Could not save the operation report to: " + url
          + (e.getMessage() != null ? " (" + e.getMessage() + ")" : ""));
      return false;
    }
  }

  /**
   * Builds the diff options from the normalized arguments; missing options keep their defaults.
   *
   * @param args The arguments.
   * @return The diff options.
   */
  public static DiffOptions createDiffOptions(Map<String, ?> args) {
    // Takes raw or normalized values alike, since every value goes through String.valueOf; options
    // absent from the map leave the DiffOptions defaults untouched.
    DiffOptions options = new DiffOptions();
    String alg = value(args, CompareFiles.algorithmOption);
    if (alg != null) {
      int code = algorithmCode(alg);
      // Unlike normalizeDiffOptions, an unknown algorithm falls back to 0 here without a warning.
      options.setAlgorithm(code < 0 ? 0 : code);
    }
    String md = value(args, CompareFiles.maxDiffsOption);
    if (md != null) {
      try {
        options.setMaxNumberOfDiffs(Integer.parseInt(md.trim()));
      } catch (NumberFormatException e) {
        // The default limit stays.
      }
    }
    Boolean b;
    // flag returns null for an absent key, so each setter is called only for options that were
    // given.
    if ((b = flag(args, CompareFiles.ignoreWhitespacesOption)) != null) {
      options.setIgnoreWhitespaces(b);
    }
    if ((b = flag(args, CompareFiles.ignorePIOption)) != null) {
      options.setIgnorePI(b);
    }
    if ((b = flag(args, CompareFiles.ignoreCommentsOption)) != null) {
      options.setIgnoreComments(b);
    }
    if ((b = flag(args, CompareFiles.ignoreCDATAOption)) != null) {
      options.setIgnoreCDATA(b);
    }
    if ((b = flag(args, CompareFiles.ignoreDOCTYPEOption)) != null) {
      options.setIgnoreDOCTYPE(b);
    }
    if ((b = flag(args, CompareFiles.ignoreTextOption)) != null) {
      options.setIgnoreText(b);
    }
    if ((b = flag(args, CompareFiles.ignoreNamespacesOption)) != null) {
      options.setIgnoreNamespaces(b);
    }
    if ((b = flag(args, CompareFiles.ignoreNamespaceDeclarationsOption)) != null) {
      options.setIgnoreNamespaceDeclarations(b);
    }
    if ((b = flag(args, CompareFiles.ignorePrefixesOption)) != null) {
      options.setIgnorePrefixes(b);
    }
    if ((b = flag(args, CompareFiles.ignoreAttributesOrderOption)) != null) {
      options.setIgnoreAttributesOrder(b);
    }
    if ((b = flag(args, CompareFiles.ignoreEmptyElementsStateOption)) != null) {
      options.setIgnoreStateOfEmptyElements(b);
    }
    String xpath = value(args, CompareFiles.ignoreNodesByXPathOption);
    // A bare flag leaves "true" as the value, and "false" is not an expression, so neither turns
    // XPath ignoring on; any other non-blank value does, trimmed and used as the XPath.
    if (xpath != null && !xpath.trim().isEmpty() && !"true".equals(xpath) && !"false".equals(xpath)) {
      options.setIgnoreNodesByXPath(true);
      options.setDefaultXPath(xpath.trim());
    }
    return options;
  }

  private static String value(Map<String, ?> args, String[] option) {
    // Non-string values such as YAML numbers or booleans become their text.
    Object v = args.get(option[0]);
    return v != null ? String.valueOf(v) : null;
  }

  private static Boolean flag(Map<String, ?> args, String[] option) {
    String v = value(args, option);
    if (v == null) {
      return null;
    }
    // A blank value counts as given alone; anything other than true (any case, spaces ignored) is
    // false, so "no" and "1" both give false.
    return v.trim().isEmpty() || "true".equalsIgnoreCase(v.trim());
  }
}
