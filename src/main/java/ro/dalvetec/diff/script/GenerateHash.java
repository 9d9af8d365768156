package ro.dalvetec.diff.script;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.java.truevfs.access.TFile;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;
import ro.dalvetec.util.HelpArguments;

/**
 * Command-line tool that generates, for a given directory or ZIP archive, a report containing
 * a content hash for every file found. No comparison is performed.
 * <p>
 * Relative paths of the arguments are resolved against the current working directory.
 * <br>
 * The program's outcome is a hash report XML file and, with the use of a specific
 * option, a corresponding CSV report.
 * <p>Usage arguments:
 * <ul>
 * <li>{@code -p <DIRECTORY>} - Mandatory argument specifying the path to the target directory or ZIP
 * archive for which the hash report will be generated.</li>
 * <li>{@code -r <HASH_REPORT_PATH>} - Mandatory argument specifying the path and the name of
 * the hash report. The report is XML formatted, so you do not
 * need to explicitly specify the ".xml" extension - it will be added if missing.</li>
 * <li>{@code [-csv]} - Optional argument (no value). When present, a simplified CSV report is also
 * generated, at the same path and name as the one specified via "-r", but with the ".csv" extension.</li>
 * <li>{@code [-d <DIFF_OPTIONS_CONFIG_FILE>]} - Optional argument that specifies a JSON/YAML/XML
 * configuration file describing which differences to ignore when computing hashes.
 * Applying the respective "ignore" diff options means that two files
 * differing only in ways that the user has chosen to disregard will produce the same hash.</li>
 * <li>{@code [-v]} - Optional argument (no value). <br>
 * By default, only the final result is printed to the console (the path/s of the generated
 * report/s, or an error in case the report could not be generated).<br>
 * With this argument present, every file is also printed to the console as it's being processed.</li>
 * </ul>
 * <p>To see the help, use one of these arguments as the sole argument:
 * {@code -help | --help | -h | --h}
 *
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public final class GenerateHash {

  /**
   * Option - directory path.
   */
  static final String[] dirOption = new String[] {
      "-p",
      "dirOrArchivePath",
      "Mandatory argument specifying the path to the target directory or ZIP archive for"
      + " which the hash report is generated.\n"
  };

  /**
   * Option - hash report path.
   */
  static final String[] reportOption = new String[] {
      "-r",
      "hashReportPath",
      "Mandatory argument specifying the path and the name of the hash report."
      + " The report is XML formatted, so you do not need to explicitly specify the \".xml\" extension"
      + " - it will be added at the end of the generation process if missing.\n"
  };

  /**
   * Option - CSV report flag.
   */
  static final String[] csvOption = new String[] {
      "-csv",
      null,
      "Optional argument (no value). When present, a simplified CSV report is also generated,"
      + " at the same path and name as the one specified via \"" + reportOption[0] + "\","
      + " but with the \".csv\" extension.\n"
  };

  /**
   * Option - Diff options config file path.
   */
  static final String[] diffOption = new String[] {
      "-d",
      "diffOptionsFilePath",
      "Optional argument that specifies a JSON/YAML/XML configuration file describing"
      + " which differences to ignore when computing hashes - the same format used by the scripting"
      + " comparison arguments (see the topic 'Providing Arguments to Comparison Scripts via a Configuration File'"
      + " in the User Guide). Applying the respective 'ignore' diff options means that two files"
      + " differing only in ways you have chosen to disregard will produce the same hash.\n"
  };

  /**
   * Option - verbose flag.
   */
  static final String[] verboseOption = new String[] {
      "-v",
      null,
      "Optional argument (no value). By default, only the final result is printed to the console"
      + " (the path(s) of the generated report(s), or an error in case the report could not be generated)."
      + " With this argument present, every file is also printed to the console as it's being processed.\n"
  };

  /**
   * Option - Help mode.
   */
  static final String helpSpec = "-help | --help | -h | --h";

  /**
   * All options.
   */
  private static final List<String[]> options = List.of(dirOption, reportOption, csvOption,
      diffOption, verboseOption);

  /**
   * All options that do not take a value. These always have their flag name in {@code [0]} of the corresponding array.
   */
  private static final Set<String> flagOptions = Set.of(csvOption[0], verboseOption[0]);

  /**
   * Constructor.
   */
  private GenerateHash() {
  }

  /**
   * Parses the args specified to the class and returns a object containing the determined options.
   * A {@code null} value is stored for a value option that is given without the expected mandatory value
   * (the run then fails with the corresponding error message).
   * Any argument that can not be recognized is reported back to the caller through the 
   * unexpected arguments list; the options are then queried from {@link ParsedArgs#optionValues}.
   * 
   * @param args The arguments to be parsed.
   * @return The options object.
   */
  private static ParsedArgs parseArgs(String[] args) {
    // Only the flag names kept in [0] are matched, so the help spellings are never known here and
    // end up among the unexpected arguments.
    final List<String> knownSpecs = new ArrayList<>();
    for (final String[] opt : options) {
      knownSpecs.add(opt[0]);
    }
    final ParsedArgs parsedArgs = new ParsedArgs();
    int i = 0;
    // Tokens are consumed left to right. A repeated option overwrites its earlier value in the
    // map.
    while (i < args.length) {
      final String arg = args[i];
      // Unknown tokens, including stray values, are kept for the warnings printed later. They do
      // not fail the run.
      if (!knownSpecs.contains(arg)) {
        parsedArgs.unexpectedArgs.add(arg);
        i++;
        continue;
      }
      // Flags never consume the next token. The stored "true" is not read, because callers only
      // test whether the key is present.
      if (flagOptions.contains(arg)) {
        parsedArgs.optionValues.put(arg, "true");
        i++;
        continue;
      }
      // Check if next token is a known option; if yes, mark the current value option case by null.
      if (i + 1 < args.length && !knownSpecs.contains(args[i + 1])) {
        // The value is consumed with its option, so a value that spells an option name cannot be
        // passed. For example, "-r -csv" stores null for -r and turns on the CSV flag.
        parsedArgs.optionValues.put(arg, args[i + 1]);
        i = i + 2;
      } else {
        // Reached when the value option is last or is followed by another option name. The key is
        // still stored so that "given without a value" can be told apart from "absent".
        parsedArgs.optionValues.put(arg, null);
        i++;
      }
    }
    return parsedArgs;
  }

  /**
   * Generates the hash report/s.
   * 
   * @param args The processing arguments.
   */
  public static void main(String[] args) {
    ScriptSetup.initialize("Generate Hash Report");
    // Help is shown only for a sole argument. Mixed with other arguments, it is reported as an
    // unexpected argument instead.
    if (args.length == 1 && HelpArguments.isHelpArgument(args[0])) {
      printHelp();
      System.exit(0);
    }

    boolean success = runReport(args);
    // Exit status is 0 on success and 1 on any validation or generation failure.
    System.exit(success ? 0 : 1);
  }

  /**
   * Prints to the console the help text.
   */
  private static void printHelp() {
    System.out.println("The script generates, for a directory or ZIP archive, a report listing"
        + " a content hash for every file found (no comparison/diffing is performed).\n");
    // Appending this char adds a space character, not the digits "32".
    final char sp = 32;
    final String eq = " = ";
    final String tool;
    if (PlatformDetector.isWin()) {
      tool = " generateHash.bat ";
    } else {
      tool = " sh generateHash.sh ";
    }

    final StringBuilder optionsLine = new StringBuilder();
    optionsLine.append(dirOption[0]).append(sp).append(dirOption[1]).append(sp);
    optionsLine.append(reportOption[0]).append(sp).append(reportOption[1]).append(sp);
    optionsLine.append('[').append(csvOption[0]).append(']').append(sp);
    optionsLine.append('[').append(diffOption[0]).append(sp).append(diffOption[1]).append(']').append(sp);
    optionsLine.append('[').append(verboseOption[0]).append(']').append(sp);
    optionsLine.append('[').append(helpSpec).append(']');
    System.out.println("Mode of use:");
    System.out.println(tool + optionsLine);

    // This local shadows the static options list, which is why the loop below qualifies it as
    // GenerateHash.options.
    final StringBuilder options = new StringBuilder("\nWhere:\n");
    for (final String[] opt : GenerateHash.options) {
      options.append(sp).append(opt[0]);
      // Flag options have a null value name, so only the flag itself is printed.
      if (opt[1] != null) {
        options.append(sp).append(opt[1]);
      }
      options.append(eq).append(opt[2]);
    }
    options.append(sp).append(helpSpec).append(eq).append("Shows this help text.");
    System.out.println(options);
  }

  /**
   * Runs the report generation.
   * 
   * @param args The arguments.
   * @return {@code true} to signal success, {@code false} otherwise.
   */
  static boolean runReport(String[] args) {
    final ParsedArgs parsedArgs = parseArgs(args);
    final Map<String, String> options = parsedArgs.optionValues;
    final String dirOrArchivePath = options.get(dirOption[0]);
    final String hashReportPath = options.get(reportOption[0]);
    final String diffOptionsFilePath = options.get(diffOption[0]);
    // Flags are detected by key presence only, never by the stored value.
    final boolean isCsvReport = options.containsKey(csvOption[0]);
    final boolean isVerbose = options.containsKey(verboseOption[0]);

    // isBlank covers both an absent option and one stored as null because its value was missing.
    // For example, "-p -r out" leaves -p null.
    final boolean noDirOrArchivePath = isBlank(dirOrArchivePath);
    final boolean noHashReportPath = isBlank(hashReportPath);
    // When both are missing, one combined message is printed before the single checks, so the user
    // sees every absent mandatory argument at once.
    if (noDirOrArchivePath && noHashReportPath) {
      System.err.println("ERROR: Both mandatory arguments are missing: "
          + dirOption[0] + " " + dirOption[1] + ", "
          + reportOption[0] + " " + reportOption[1] + "\n");
      printHelp();
      return false;
    }
    if (noDirOrArchivePath) {
      System.err.println("ERROR: Mandatory argument missing: "
          + dirOption[0] + " " + dirOption[1] + "\n");
      printHelp();
      return false;
    }
    if (noHashReportPath) {
      System.err.println("ERROR: Mandatory argument missing: "
          + reportOption[0] + " " + reportOption[1] + "\n");
      printHelp();
      return false;
    }
    // -d is optional, so its absence is fine. Only a -d given without a value is an error, which
    // containsKey tells apart from absence.
    if (options.containsKey(diffOption[0]) && diffOptionsFilePath == null) {
      System.err.println("ERROR: Missing value for: "
          + diffOption[0] + " " + diffOption[1] + "\n");
      printHelp();
      return false;
    }

    // Resolve the paths
    final File dirOrArchiveFile = normalizeFile(new File(dirOrArchivePath));
    // All path checks happen before writeReports is called, so a failed check writes no report.
    if (!dirOrArchiveFile.exists()) {
      System.err.println("ERROR: Directory or archive not found: " + dirOrArchiveFile);
      return false;
    }
    boolean isDirOrArchive = false;
    try {
      // TrueVFS presents a supported archive file such as a ZIP as a directory, so this one test
      // accepts both input forms.
      isDirOrArchive = new TFile(dirOrArchiveFile).isDirectory();
    } catch (RuntimeException e) {
      // Treated as not a directory or archive.
    }
    if (!isDirOrArchive) {
      System.err.println("ERROR: Not a directory or a supported archive: " + dirOrArchiveFile);
      return false;
    }
    // The .xml extension is added before the CSV name is derived, so both reports share a base
    // name. For example, "out/Report" gives out/Report.xml and out/Report.csv.
    final File hashReportFile = ensureExtension(normalizeFile(new File(hashReportPath)), ".xml");
    final File csvReportFile = isCsvReport ? replaceExtension(hashReportFile, ".xml", ".csv") : null;
    // Validate before the report generation.
    final File hashReportParentFile = hashReportFile.getParentFile();
    // The path is absolute after normalizeFile, so a null parent only occurs for a filesystem
    // root. A missing parent is reported, never created.
    if (hashReportParentFile == null || !hashReportParentFile.exists()) {
      System.err.println("ERROR: The parent directory of the output file does not exist: "
          + hashReportParentFile);
      return false;
    }
    File diffOptionsFile = null;
    // This is non-null only when -d was given together with a value.
    if (diffOptionsFilePath != null) {
      diffOptionsFile = normalizeFile(new File(diffOptionsFilePath));
      if (!diffOptionsFile.exists()) {
        System.err.println("ERROR: Diff options configuration file not found: " + diffOptionsFile);
        return false;
      }
    }

    // Read the options
    final FileHashReportWriter.HashReportOptions reportOptions;
    // Parse errors are printed with their positions and end the run before any file is hashed.
    try {
      reportOptions = FileHashReportWriter.readOptions(diffOptionsFile);
    } catch (ErrorListException err) {
      System.err.println("ERROR: The diff options configuration file could not be parsed:");
      for (DocumentPositionedInfo dpi : err.getErrorList()) {
        System.err.println(dpi.asText());
      }
      return false;
    } catch (CompareFiles.InvalidArgumentsException err) {
      System.err.println(err.getMessage());
      return false;
    }

    // Everything checks out so far, so run it
    for (String extra : parsedArgs.unexpectedArgs) {
      String message = "WARNING: Unexpected argument \"" + extra + "\" ignored.";
      // A help spelling among other arguments does not print help, and the hint explains why it
      // was ignored.
      if (HelpArguments.isHelpArgument(extra)) {
        message += " (" + helpSpec
            + " only shows help when given alone, as the sole argument)";
      }
      System.err.println(message);
    }
    try {
      // In verbose mode, every processed file is printed.
      FileHashReportWriter.writeReports(dirOrArchiveFile, reportOptions, hashReportFile,
          csvReportFile, isVerbose ? (file) -> {
            System.out.println("Processing: " + file);
            return true;
          } : null);
    } catch (IOException err) {
      System.err.println("ERROR: Could not generate the hash report: " + err.getMessage());
      return false;
    }
    // Report paths are printed only after writeReports has returned without an exception.
    System.out.println("Hash report written to: " + hashReportFile);
    if (csvReportFile != null) {
      System.out.println("CSV report written to: " + csvReportFile);
    }
    return true;
  }

  /**
   * Checks if a given string is empty or {@code null}.
   * 
   * @param s The string to be checked.
   * @return {@code true} if the string is empty or {@code null}.
   */
  private static boolean isBlank(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * Returns the given file unchanged if its name already ends with the given extension (compared
   * case-insensitively), otherwise a new file with the extension appended.
   * The extension includes the leading dot.
   * 
   * @param file The file.
   * @param extension The extension.
   * @return The file, matching the specified extension.
   */
  private static File ensureExtension(File file, String extension) {
    final String path = file.getPath();
    // The check is done in lower case, so "a.XML" is kept as is, "a" becomes "a.xml", and "a.txt"
    // becomes "a.txt.xml".
    return path.toLowerCase().endsWith(extension) ? file : new File(path + extension);
  }

  /**
   * Returns a file with the given old extension replaced by the given new extension, the old
   * extension (compared case-insensitively) removed first when present. Both extensions include
   * the leading dot.
   * 
   * @param file The file.
   * @param oldExtension The old extension to replace.
   * @param newExtension The new extension.
   * @return The file with its name using the new extension.
   */
  private static File replaceExtension(File file, String oldExtension, String newExtension) {
    final String path = file.getPath();
    // The cut length comes from oldExtension, so "Report.XML" yields "Report.csv". A path that
    // lacks the old extension just gets the new one appended.
    final String basePath = path.toLowerCase().endsWith(oldExtension)
        ? path.substring(0, path.length() - oldExtension.length()) : path;
    return new File(basePath + newExtension);
  }

  /**
   * Returns an absolute and normalized variant of the given file.
   * 
   * @param file The file.
   * @return The absolute and normalized file.
   */
  private static File normalizeFile(File file) {
    // A relative path is first resolved against the current working directory, then "." and ".."
    // segments are removed. For example, "a/../b.xml" becomes <cwd>/b.xml.
    return file.getAbsoluteFile().toPath().normalize().toFile();
  }

  /**
   * Store the result of the parsing of the provided command line arguments.
   */
  private static final class ParsedArgs {
    /**
     * The option values.
     */
    final Map<String, String> optionValues = new HashMap<>();
    /**
     * The extra/unexpected arguments.
     */
    final List<String> unexpectedArgs = new ArrayList<>();
  }
}
