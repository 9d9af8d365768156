/*
 * Supports a command-line validation through static helpers that share static state for one run of
 * the process. initScript starts the application and loads the document types, and
 * checkArgumentNames warns about odd option values. createFileFilter and createFileIterator list
 * the files and record their count. getScenarios supplies the scenarios, either cached from the
 * document types or read from a scenarios file. A reporter made by createReporter counts the files
 * and logs progress before it hands the problems to a collector, and formatReport and saveReport
 * write out what was collected. startValidation must run before the first file starts, because it
 * resets the counter the reporter increments.
 */
package ro.dalvetec.exml.validate.script;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.StartupException;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.validate.ScenarioLoader;
import ro.dalvetec.exml.editor.validate.ScenarioManager;
import ro.dalvetec.exml.editor.validate.ValidationScenario;
import ro.dalvetec.exml.project.validation.ValidationReporter;
import ro.dalvetec.exml.validate.script.Validate.ValidationException2;
import ro.dalvetec.launch.check.LaunchCheckException;
import ro.dalvetec.options.OptionsMap;
import ro.dalvetec.options.PersistentObject;
import ro.dalvetec.util.ScriptUtil;

/**
 * The back end of the {@link Validate} command line: the start of the application behind it, the
 * files it validates, the scenarios it applies, and its report.
 */
final class ValidateSupport {

  /**
   * The separator of the scenario names given with several <code>-sn</code> options.
   */
  static final String SCENARIO_NAMES_SEPARATOR = "__oxy--dlm__";

  /**
   * The report formats.
   */
  private static final List<String> REPORT_FORMATS = Arrays.asList("txt", "text", "xml", "json", "html", "htm");

  /**
   * The additional information printed in verbose mode.
   */
  private static final StringBuilder OUTPUT_LOG = new StringBuilder();

  /**
   * The error of the application start, <code>null</code> if none.
   */
  private static String hostApplicationError;

  /**
   * The files requested for validation, <code>null</code> when a path was given.
   */
  private static List<URL> requestedFiles;

  /**
   * The number of files to validate, -1 if not known.
   */
  private static int filesCount = -1;

  /**
   * The number of files validated so far.
   */
  private static int validatedCount;

  /**
   * The time the validation started.
   */
  private static long startTime;

  /**
   * The scenarios of the document types, read by {@link #prepareScenarios()}.
   */
  private static List<BaseScenario> documentTypeScenarios;

  /**
   * Private constructor.
   */
  private ValidateSupport() {
  }

  /**
   * Starts the application behind a script. If it cannot start (the license check refuses it),
   * the reason is printed and the script exits with status 1.
   *
   * @param scriptName The name of the script.
   */
  static void initScript(String scriptName) {
    ScriptUtil.initOutput(false, true);
    try {
      ScriptUtil.startApplication(scriptName, true, true, true);
    } catch (StartupException | LaunchCheckException e) {
      // The script ends here with status 1, so prepareEnvironment is only reached once the
      // application has started.
      System.err.println(ValidationException2.ERROR_PREFIX + e.getMessage());
      System.exit(1);
    }
    // A failure from here on does not end the script; it is kept as the host application error for
    // the caller to check.
    prepareEnvironment();
  }

  /**
   * Checks the values of the options: an unknown report format falls back to text, and an option
   * value that is itself an option name is reported, since the option then lost its value.
   *
   * @param arguments The options, by name.
   */
  static void checkArgumentNames(Map<String, String> arguments) {
    // The arguments are keyed by element 0 of each option array, the same element that
    // isOptionName compares against.
    String format = arguments.get(Validate.REPORT_FORMAT_OPTION[0]);
    // The format is lower-cased before the check, so XML passes as well. An unknown format only
    // gives a warning, because formatReport falls back to text for any name it does not list.
    if (format != null && !REPORT_FORMATS.contains(format.toLowerCase())) {
      System.err.println("WARNING: Unknown report format \"" + format + "\", the text format is used.");
    }
    for (Map.Entry<String, String> e : arguments.entrySet()) {
      String value = e.getValue();
      // The verbose option's value is never checked. Other values are split on the separator
      // because repeated -sn values arrive joined by it; for example "main" + separator + "-rf"
      // splits into "main" and "-rf".
      if (value != null && !Validate.VERBOSE_OPTION[0].equals(e.getKey())) {
        for (String name : value.split(SCENARIO_NAMES_SEPARATOR)) {
          // The leading dash is a cheap first test. Only an exact option name is reported, so
          // "-rfx" gives no warning.
          if (name.startsWith("-") && isOptionName(name)) {
            System.err.println("WARNING: The option " + e.getKey() + " takes the value \"" + name
                + "\", which is an option name.");
          }
        }
      }
    }
  }

  /**
   * @param name A name.
   *
   * @return <code>true</code> if it is the name of an option.
   */
  private static boolean isOptionName(String name) {
    // These are the options whose names a value is compared against, each by its element 0 only.
    String[][] options = {Validate.SCHEMA_PATH_OPTION, Validate.SCENARIO_NAME_OPTION,
        Validate.SCENARIOS_FILE_OPTION, Validate.INCLUDE_FILES_OPTION, Validate.EXCLUDE_FILES_OPTION,
        Validate.EXCLUDE_SUBDIRS_OPTION, Validate.REPORT_FILE_OPTION, Validate.REPORT_FORMAT_OPTION,
        Validate.VERBOSE_OPTION};
    for (String[] option : options) {
      if (option[0].equals(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Creates the filter of the files and sub-directories to validate.
   *
   * @param includedFiles The patterns of the files to validate, comma separated, <code>null</code> for all.
   * @param excludedFiles The patterns of the files not to validate, comma separated, <code>null</code> for none.
   * @param excludedDirs The patterns of the sub-directories not to scan, comma separated, <code>null</code> for none.
   *
   * @return The filter. A directory is accepted unless excluded; a file when included and not excluded.
   */
  static FileFilter createFileFilter(String includedFiles, String excludedFiles, String excludedDirs) {
    // The patterns are compiled once here rather than for each file, because the returned filter
    // runs for every directory entry.
    final List<Pattern> include = toPatterns(includedFiles);
    final List<Pattern> exclude = toPatterns(excludedFiles);
    final List<Pattern> excludeDirs = toPatterns(excludedDirs);
    return file -> {
      String name = file.getName();
      // Directories are tested only against the excluded directories and never against the include
      // patterns. With include *.xml, a directory named src still passes, so the walk can go down
      // into it.
      if (file.isDirectory()) {
        return !matches(excludeDirs, name);
      }
      // No include patterns means every file is a candidate, and exclusion wins over inclusion:
      // with include *.xml and exclude test*, test1.xml is rejected.
      return (include.isEmpty() || matches(include, name)) && !matches(exclude, name);
    };
  }

  /**
   * @param patterns Comma separated wildcard patterns (<code>*</code> and <code>?</code>), <code>null</code> for none.
   *
   * @return The patterns as regular expressions.
   */
  static List<Pattern> toPatterns(String patterns) {
    List<Pattern> result = new ArrayList<Pattern>();
    if (patterns != null) {
      // Each entry is trimmed and empty entries are dropped, so "*.xml, ,*.xsd" gives two patterns
      // and null gives none.
      for (String p : patterns.split(",")) {
        p = p.trim();
        if (!p.isEmpty()) {
          StringBuilder regex = new StringBuilder();
          for (char c : p.toCharArray()) {
            if (c == '*') {
              regex.append(".*");
            } else if (c == '?') {
              regex.append('.');
            } else {
              // Every other character is quoted so that regex metacharacters match literally. For
              // example, "a?.x*" becomes a, any character, a literal dot, x, then any run of
              // characters.
              regex.append(Pattern.quote(String.valueOf(c)));
            }
          }
          // The patterns ignore case and must match the whole name, so *.XML accepts a.xml but
          // rejects a.xml.bak.
          result.add(Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE));
        }
      }
    }
    return result;
  }

  /**
   * @return <code>true</code> if the name matches one of the patterns.
   */
  private static boolean matches(List<Pattern> patterns, String name) {
    for (Pattern p : patterns) {
      if (p.matcher(name).matches()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Lists the files to validate: the file given, or the files of the directory given and of its
   * sub-directories, as the filter accepts them.
   *
   * @param target The path or URL of a file or directory.
   * @param filter The filter.
   *
   * @return The URLs of the files, sorted by path.
   *
   * @throws ValidationException2 If the file or directory does not exist, or a directory is given
   * by another protocol than <code>file</code>.
   */
  static Iterator<URL> createFileIterator(String target, FileFilter filter) throws ValidationException2 {
    // Passing false allows URLs that are not file URLs, which are then validated as single files.
    URL url = toUrl(target, false);
    List<URL> files = new ArrayList<URL>();
    if ("file".equals(url.getProtocol())) {
      File file = URLUtil.getAbsoluteFileFromFileUrl(url);
      if (file.isDirectory()) {
        // For a local directory, the files under it are collected recursively.
        collect(file, filter, files);
      } else {
        files.add(url);
      }
    } else if (target.endsWith("/")) {
      throw new ValidationException2(ValidationException2.ERROR_PROTOCOL + target);
    } else {
      files.add(url);
    }
    // The count is recorded here so that the progress lines can show [n/total] and the reports can
    // print it. A single-file target gives 1.
    setFilesCount(files.size());
    return files.iterator();
  }

  /**
   * Adds the accepted files of a directory and of its sub-directories.
   */
  private static void collect(File dir, FileFilter filter, List<URL> files) throws ValidationException2 {
    // The filter drops excluded names at every level. A null result, for something that is not a
    // directory or cannot be read, is skipped as if it were empty.
    File[] children = dir.listFiles(filter);
    if (children != null) {
      // Each level is sorted in File order, and the files of a sub-directory are added where that
      // sub-directory stands. The result is therefore a depth-first walk that depends only on the
      // paths, not on the order the file system lists them in.
      Arrays.sort(children);
      for (File child : children) {
        if (child.isDirectory()) {
          collect(child, filter, files);
        } else {
          try {
            files.add(URLUtil.correct(child));
          } catch (MalformedURLException e) {
            // A file that cannot be turned into a URL is reported as not found.
            throw new ValidationException2(ValidationException2.ERROR_NOT_FOUND + child);
          }
        }
      }
    }
  }

  /**
   * @param path A path or URL.
   * @param mustBeFile <code>true</code> if the URL must use the <code>file</code> protocol.
   *
   * @return The URL.
   *
   * @throws ValidationException2 If the path names no existing file, or the URL has another protocol
   * when a file is required.
   */
  static URL toUrl(String path, boolean mustBeFile) throws ValidationException2 {
    // A null path is reported as not found instead of failing on new File.
    if (path == null) {
      throw new ValidationException2(ValidationException2.ERROR_NOT_FOUND + path);
    }
    File file = new File(path);
    try {
      // An existing local path is tried first, so a file on disk wins even when its name could
      // also parse as a URL.
      if (file.exists()) {
        return URLUtil.correct(file.getAbsoluteFile());
      }
      // Otherwise the text must parse as a URL. A plain path that does not exist fails here with
      // MalformedURLException and is reported as not found.
      URL url = new URL(path);
      if ("file".equals(url.getProtocol())) {
        File f = URLUtil.getAbsoluteFileFromFileUrl(url);
        if (f == null || !f.exists()) {
          throw new ValidationException2(ValidationException2.ERROR_NOT_FOUND + path);
        }
      } else if (mustBeFile) {
        throw new ValidationException2(ValidationException2.ERROR_PROTOCOL + path);
      }
      return url;
    } catch (MalformedURLException e) {
      throw new ValidationException2(ValidationException2.ERROR_NOT_FOUND + path);
    }
  }

  /**
   * @param path The path or URL of the report file.
   * @param mustBeFile <code>true</code> if the URL must use the <code>file</code> protocol.
   *
   * @return The URL of the report file.
   *
   * @throws ValidationException2 If the path is not a file path or URL, or its parent directory does
   * not exist.
   */
  static URL toReportFileUrl(String path, boolean mustBeFile) throws ValidationException2 {
    URL url;
    try {
      File file = new File(path);
      url = file.isAbsolute() || !path.contains(":") ? URLUtil.correct(file.getAbsoluteFile()) : new URL(path);
    } catch (MalformedURLException e) {
      throw new ValidationException2(ValidationException2.ERROR_BAD_REPORT_FILE + path);
    }
    if ("file".equals(url.getProtocol())) {
      File file = URLUtil.getAbsoluteFileFromFileUrl(url);
      // Unlike in toUrl, the report file itself need not exist, since it will be created. It must
      // not be a directory, though, and its parent directory must exist.
      if (file == null || file.isDirectory()) {
        throw new ValidationException2(ValidationException2.ERROR_BAD_REPORT_FILE + path);
      }
      File parent = file.getAbsoluteFile().getParentFile();
      if (parent == null || !parent.isDirectory()) {
        throw new ValidationException2(ValidationException2.ERROR_PARENT_DIR_MISSING + path);
      }
    } else if (mustBeFile) {
      throw new ValidationException2(ValidationException2.ERROR_PROTOCOL + path);
    }
    return url;
  }

  /**
   * @param contentType The content type of a schema file.
   *
   * @return The schema type: 1 DTD, 2 XML Schema, 3 RELAX NG, 4 RELAX NG compact, 7 Schematron,
   * 9 NVDL; -1 for an unknown type.
   */
  static int getSchemaType(String contentType) {
    if (contentType == null) {
      return -1;
    }
    // The match is exact and case-sensitive, so text/XSD gives -1.
    switch (contentType) {
      case "text/dtd":
        return 1;
      case "text/xsd":
        return 2;
      case "text/rng":
        return 3;
      case "text/rnc":
        return 4;
      case "text/sch":
        return 7;
      case "text/nvdl":
        return 9;
      default:
        return -1;
    }
  }

  /**
   * @param scenariosFile The scenarios or project file, <code>null</code> if none.
   * @param associatedOnly <code>true</code> for the scenarios associated with the validated files.
   *
   * @return The validation scenarios of the file (as the options store writes them), else of the
   * document types.
   */
  static List<BaseScenario> getScenarios(URL scenariosFile, boolean associatedOnly) {
    // The document-type scenarios are read on the first call and cached for later calls, even when
    // this call uses a scenarios file.
    if (documentTypeScenarios == null) {
      prepareScenarios();
    }
    List<BaseScenario> scenarios = documentTypeScenarios;
    if (scenariosFile != null) {
      // A new list is built so that the cached document-type list is never changed.
      scenarios = new ArrayList<BaseScenario>();
      OptionsMap stored = new OptionsMap(false, null);
      try (InputStream in = scenariosFile.openStream()) {
        stored.load(in);
      } catch (IOException e) {
        // A read failure does not stop the method: the error is kept for the caller and the method
        // goes on with whatever the map holds.
        hostApplicationError = "The scenarios file could not be read: " + e.getMessage();
      }
      PersistentObject[] read = stored.getObjectArrayProperty(ScenarioLoader.SCENARIOS_KEY, ValidationScenario.class);
      // A missing scenarios key gives null, which the loop condition turns into an empty result.
      for (int i = 0; read != null && i < read.length; i++) {
        scenarios.add((BaseScenario) read[i]);
      }
    }
    // The association filter applies only when particular files were requested. When a path was
    // given, requestedFiles is null and all scenarios are returned.
    return associatedOnly && requestedFiles != null ? getAssociatedScenarios(scenarios, requestedFiles) : scenarios;
  }

  /**
   * @param scenarios The scenarios.
   * @param files The files.
   *
   * @return The scenarios that {@link ScenarioManager} associates with one of the files.
   */
  static List<BaseScenario> getAssociatedScenarios(List<BaseScenario> scenarios, List<URL> files) {
    List<String> names = new ArrayList<String>();
    for (URL file : files) {
      ScenarioManager.Association association = ScenarioManager.getInstance().getAssociation(file);
      if (association != null && association.getScenarioName() != null) {
        // An association can name several scenarios, separated by commas with optional spaces
        // around them; for example, "A , B" gives A and B.
        names.addAll(Arrays.asList(association.getScenarioName().split("\\s*,\\s*")));
      }
    }
    List<BaseScenario> associated = new ArrayList<BaseScenario>();
    for (BaseScenario scenario : scenarios) {
      // The names must match exactly, and the result keeps the order of the scenarios list. A name
      // that appears twice still adds its scenario only once.
      if (names.contains(scenario.getName())) {
        associated.add(scenario);
      }
    }
    return associated;
  }

  /**
   * @param scenarios The scenarios.
   * @param names The names, each followed by {@link #SCENARIO_NAMES_SEPARATOR}.
   *
   * @return The scenarios with one of the names, <code>null</code> if none has one.
   */
  static List<BaseScenario> findScenariosByName(List<BaseScenario> scenarios, String names) {
    // String.split drops trailing empty strings, so "A" + separator + "B" + separator gives just A
    // and B.
    List<String> wanted = Arrays.asList(names.split(SCENARIO_NAMES_SEPARATOR));
    List<BaseScenario> found = new ArrayList<BaseScenario>();
    for (BaseScenario scenario : scenarios) {
      if (wanted.contains(scenario.getName())) {
        found.add(scenario);
      }
    }
    // When nothing matches, the result is null rather than an empty list, so callers must test for
    // null.
    return found.isEmpty() ? null : found;
  }

  /**
   * @param messages Receives the problems.
   *
   * @return A reporter that collects the problems found.
   */
  static ValidationReporter createCollector(final List<DocumentPositionedInfo> messages) {
    return new ValidationReporter() {
      @Override
      public void fileStarted(URL file) {
        // Nothing to collect yet.
      }

      @Override
      public void fileValidated(URL file, List<DocumentPositionedInfo> problems) {
        // Only the problems are kept; which file they came from is not recorded apart from what
        // each problem holds.
        messages.addAll(problems);
      }
    };
  }

  /**
   * @param collector Collects the problems.
   * @param verbose <code>true</code> to print the progress.
   *
   * @return The reporter of the validation.
   */
  static ValidationReporter createReporter(final ValidationReporter collector, final boolean verbose) {
    return new ValidationReporter() {
      @Override
      public void fileStarted(URL file) {
        // The counter goes up as each file starts, so the index names the file in progress; the
        // third of ten files shows [3/10]. Only startValidation resets the counter.
        validatedCount++;
        if (verbose) {
          // The count is shown only when the total is known and positive; when it is -1 or 0, the
          // bracket is left out.
          String line = "Validating " + (filesCount > 0 ? "[" + validatedCount + "/" + filesCount + "] " : "")
              + file.toExternalForm();
          // Each progress line is both printed and kept in the output log, which getOutputLog
          // exposes.
          OUTPUT_LOG.append(line).append('\n');
          System.out.println(line);
        }
        // The progress line comes out before the collector is told the file has started.
        collector.fileStarted(file);
      }

      @Override
      public void fileValidated(URL file, List<DocumentPositionedInfo> problems) {
        if (verbose) {
          String line = "  " + problems.size() + (problems.size() == 1 ? " problem" : " problems");
          OUTPUT_LOG.append(line).append('\n');
          System.out.println(line);
        }
        collector.fileValidated(file, problems);
      }
    };
  }

  /**
   * The validation starts.
   */
  static void startValidation() {
    // The counter and the start time are reset for each run, because they are static and would
    // otherwise carry over from an earlier run.
    validatedCount = 0;
    startTime = System.currentTimeMillis();
  }

  /**
   * The validation ended: in verbose mode, its duration is logged.
   */
  static void endValidation() {
    // This checks ScriptUtil's verbose setting, which is separate from the verbose flag passed to
    // createReporter.
    if (ScriptUtil.isVerbose()) {
      String line = "Validated " + validatedCount + (validatedCount == 1 ? " file" : " files") + " in "
          + (System.currentTimeMillis() - startTime) + " ms";
      OUTPUT_LOG.append(line).append('\n');
      System.out.println(line);
    }
  }

  /**
   * @param messages The problems found.
   * @param type The report format: txt/text (the default), xml, json, html/htm.
   *
   * @return The report.
   */
  static String formatReport(List<DocumentPositionedInfo> messages, String type) {
    // A null type gives text. Lower-casing lets "JSON" select JSON, and any unlisted format falls
    // through to the default, which is text.
    String format = type != null ? type.toLowerCase() : "txt";
    // A null list is treated as an empty one, so every format still writes a report with zero
    // problems.
    if (messages == null) {
      messages = Collections.emptyList();
    }
    switch (format) {
      case "xml":
        return formatXml(messages);
      case "json":
        return formatJson(messages);
      case "html":
      case "htm":
        return formatHtml(messages);
      default:
        return formatText(messages);
    }
  }

  /**
   * @return The report as text: the problems, each on its lines, a blank line between two.
   */
  private static String formatText(List<DocumentPositionedInfo> messages) {
    StringBuilder sb = new StringBuilder();
    for (DocumentPositionedInfo dpi : messages) {
      // The separator goes only between two problems, so there is no blank line at the start or
      // the end.
      if (sb.length() > 0) {
        sb.append("\n\n");
      }
      sb.append(dpi.asText());
    }
    return sb.toString();
  }

  /**
   * @return The report as JSON: the number of files and the problems.
   */
  private static String formatJson(List<DocumentPositionedInfo> messages) {
    // Math.max prints 0 when the count is still unknown (-1).
    StringBuilder sb = new StringBuilder("{\"filesCount\":").append(Math.max(filesCount, 0))
        .append(",\"problemsCount\":").append(messages.size()).append(",\"problems\":[");
    for (int i = 0; i < messages.size(); i++) {
      // A comma goes before every entry except the first, which keeps the JSON array valid.
      sb.append(i > 0 ? "," : "").append(messages.get(i).asJSON());
    }
    return sb.append("]}").toString();
  }

  /**
   * @return The report as XML.
   */
  private static String formatXml(List<DocumentPositionedInfo> messages) {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    sb.append("<validationReport filesCount=\"").append(Math.max(filesCount, 0)).append("\" problemsCount=\"")
        .append(messages.size()).append("\">\n");
    for (DocumentPositionedInfo dpi : messages) {
      // Every attribute value is escaped, including quotes, since all values sit inside double
      // quotes.
      sb.append("  <problem severity=\"").append(escape(dpi.getSeverityAsString())).append('"');
      // The engine and system ID attributes are left out entirely when they are null.
      if (dpi.getEngineName() != null) {
        sb.append(" engine=\"").append(escape(dpi.getEngineName())).append('"');
      }
      if (dpi.getSystemID() != null) {
        sb.append(" systemID=\"").append(escape(dpi.getSystemID())).append('"');
      }
      sb.append(" line=\"").append(dpi.getLine()).append("\" column=\"").append(dpi.getColumn()).append("\">");
      sb.append(escape(dpi.getMessage())).append("</problem>\n");
    }
    return sb.append("</validationReport>").toString();
  }

  /**
   * @return The report as an HTML page with a table of the problems.
   */
  private static String formatHtml(List<DocumentPositionedInfo> messages) {
    StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"/>"
        + "<title>Validation report</title></head><body>\n<h1>Validation report</h1>\n<p>Files: ")
        .append(Math.max(filesCount, 0)).append(", problems: ").append(messages.size()).append("</p>\n");
    if (!messages.isEmpty()) {
      sb.append("<table border=\"1\">\n<tr><th>Severity</th><th>Engine</th><th>Message</th>"
          + "<th>System ID</th><th>Line</th><th>Column</th></tr>\n");
      for (DocumentPositionedInfo dpi : messages) {
        // escape turns a null engine or system ID into an empty cell.
        sb.append("<tr><td>").append(escape(dpi.getSeverityAsString())).append("</td><td>")
            .append(escape(dpi.getEngineName())).append("</td><td>").append(escape(dpi.getMessage()))
            .append("</td><td>").append(escape(dpi.getSystemID())).append("</td><td>").append(dpi.getLine())
            .append("</td><td>").append(dpi.getColumn()).append("</td></tr>\n");
      }
      sb.append("</table>\n");
    }
    return sb.append("</body></html>").toString();
  }

  /**
   * @return The text escaped for XML, empty for <code>null</code>.
   */
  private static String escape(String text) {
    // The ampersand is replaced first so that the entities the later replacements add are not
    // escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
    return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;");
  }

  /**
   * Saves the report.
   *
   * @param report The report.
   * @param file The report file.
   *
   * @return <code>true</code> if it was saved; if not, the reason is printed.
   */
  static boolean saveReport(String report, URL file) {
    try {
      OutputStream out;
      // A file URL is written directly to the file; any other protocol is written through a URL
      // connection with output enabled.
      if ("file".equals(file.getProtocol())) {
        out = new java.io.FileOutputStream(URLUtil.getAbsoluteFileFromFileUrl(file));
      } else {
        java.net.URLConnection connection = file.openConnection();
        connection.setDoOutput(true);
        out = connection.getOutputStream();
      }
      // The text is written as UTF-8, the encoding the XML and HTML reports declare. Closing the
      // writer also closes the stream it wraps.
      try (Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
        writer.write(report);
      }
      if (ScriptUtil.isVerbose()) {
        System.out.println("The validation report was saved to: " + file.toExternalForm());
      }
      return true;
    } catch (IOException e) {
      // A failure is only printed and reported through the false return; it never ends the script.
      System.err.println(ValidationException2.ERROR_SAVE_FAILED + file.toExternalForm() + " (" + e.getMessage() + ")");
      return false;
    }
  }

  /**
   * @return The additional information printed in verbose mode.
   */
  static StringBuilder getOutputLog() {
    return OUTPUT_LOG;
  }

  /**
   * @return The error of the application start, <code>null</code> if none.
   */
  static String getHostApplicationError() {
    return hostApplicationError;
  }

  /**
   * @param files The files requested for validation.
   */
  static void setRequestedFiles(List<URL> files) {
    requestedFiles = files;
  }

  /**
   * @return The files requested for validation, <code>null</code> when a path was given.
   */
  static List<URL> getRequestedFiles() {
    return requestedFiles;
  }

  /**
   * @param count The number of files to validate.
   */
  static void setFilesCount(int count) {
    filesCount = count;
  }

  /**
   * Prepares what the validation needs from the application: the document types (their schemas
   * and scenarios). A failure is kept as the host application error.
   */
  static void prepareEnvironment() {
    try {
      // The call only forces the document types to load. A RuntimeException from it becomes the
      // host application error instead of ending the script.
      DocumentTypeRepository.getInstance();
    } catch (RuntimeException e) {
      hostApplicationError = "The document types could not be loaded: " + e.getMessage();
    }
  }

  /**
   * Reads the validation scenarios of the enabled document types.
   */
  static void prepareScenarios() {
    List<BaseScenario> scenarios = new ArrayList<BaseScenario>();
    try {
      DocumentTypePO[] types = DocumentTypeRepository.getInstance().getDocumentEnabledTypeDescriptors();
      if (types != null) {
        for (DocumentTypePO type : types) {
          // Null descriptors and document types without scenarios are skipped.
          ValidationScenario[] typeScenarios = type != null ? type.getValidationScenarios() : null;
          if (typeScenarios != null) {
            scenarios.addAll(Arrays.asList(typeScenarios));
          }
        }
      }
    } catch (RuntimeException e) {
      hostApplicationError = "The validation scenarios could not be loaded: " + e.getMessage();
    }
    // The list is stored even after a failure, so getScenarios does not try again and keeps using
    // the partial list.
    documentTypeScenarios = scenarios;
  }
}
