/*
 * Validates a stream of files one at a time and reports each file's problems to a
 * ValidationReporter. The full validateFiles overload does the work: it reads each file to text,
 * builds scanners for it from a fixed schema, from validation scenarios or from the default for
 * its type, runs them over the text and passes the collected problems to the reporter. A progress
 * tracker, when one is returned by the overridable hook, can cancel between files and is always
 * told when the run ends. Files may be skipped, stop the run, or end it early according to
 * failOnUnreadable and stopOnFirstError.
 */
package ro.dalvetec.exml.project.validation;

import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.basic.xml.encoding.EncodingChooser;
import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.validate.ValidationScenario;
import ro.dalvetec.exml.editor.validate.ValidationUnit;
import ro.dalvetec.exml.editor.validate.ValidationUnitSchema;
import ro.dalvetec.exml.editor.validate.ValidationUnitType;
import ro.dalvetec.exml.editor.xmleditor.ValidationSettings;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ErrorScannerFactory;
import ro.dalvetec.exml.validate.ScanResult;
import ro.dalvetec.io.ProgressTrackerInterface;
import ro.dalvetec.xml.encoding.EncodingDetector;

/**
 * Validates files one by one: each against the given schema, or else with the scanner its type
 * and its own schema associations call for (or with the validation scenarios given).
 */
public class DefaultFilesValidator implements FilesValidator {

  /**
   * The schema to validate every file against, <code>null</code> to use each file's own.
   */
  private final SchemaDescriptor schema;

  /**
   * <code>true</code> to stop after the first file with errors.
   */
  private final boolean stopOnFirstError;

  /**
   * Constructor.
   *
   * @param schema The schema to validate every file against, <code>null</code> to use each file's own.
   * @param stopOnFirstError <code>true</code> to stop after the first file with errors.
   */
  public DefaultFilesValidator(SchemaDescriptor schema, boolean stopOnFirstError) {
    this.schema = schema;
    this.stopOnFirstError = stopOnFirstError;
  }

  /**
   * @return Tracks the progress and tells when to cancel, <code>null</code> for none.
   */
  protected ProgressTrackerInterface getProgressTracker() {
    return null;
  }

  /**
   * @return Chooses the encoding of the files, <code>null</code> to detect it.
   */
  protected EncodingChooser getEncodingChooser() {
    // The value is passed to the encoding detector when reading each file.
    return null;
  }

  @Override
  public void validateFiles(Iterator<URL> files, boolean failOnUnreadable, ValidationReporter reporter)
      throws FilesValidationException {
    // The shorter overloads delegate here with an error-limit setting of 0, which means no limit,
    // and with no scenarios.
    validateFiles(files, failOnUnreadable, reporter, new ValidationSettings(0), null);
  }

  @Override
  public void validateFiles(Iterator<URL> files, boolean failOnUnreadable, ValidationReporter reporter,
      ValidationSettings settings) throws FilesValidationException {
    validateFiles(files, failOnUnreadable, reporter, settings, null);
  }

  @Override
  public void validateFiles(Iterator<URL> files, boolean failOnUnreadable, ValidationReporter reporter,
      ValidationSettings settings, List<BaseScenario> scenarios) throws FilesValidationException {
    ProgressTrackerInterface tracker = getProgressTracker();
    try {
      while (files.hasNext()) {
        // Cancellation is checked only between files; a file already started is validated to the
        // end.
        if (tracker != null && tracker.isCanceled()) {
          break;
        }
        URL file = files.next();
        reporter.fileStarted(file);
        List<DocumentPositionedInfo> problems = new ArrayList<DocumentPositionedInfo>();
        String content = null;
        try {
          content = read(file);
        } catch (IOException e) {
          problems.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL,
              "Cannot read the file: " + e.getMessage(), file.toExternalForm()));
          // The unreadable file is still reported as validated, with one fatal problem, before the
          // run either fails or goes on to the next file.
          reporter.fileValidated(file, problems);
          if (failOnUnreadable) {
            throw new FilesValidationException(e.getMessage(), e);
          }
          continue;
        }
        for (ErrorScanner scanner : createScanners(file, content, scenarios)) {
          // Each scanner gets a new reader over the same text, because a reader is used up by one
          // scan.
          ScanResult result = scanner.scan(file.toExternalForm(), new NonCloseableStringReader(content), 0, 1);
          if (result != null && result.getProblems() != null) {
            for (DocumentPositionedInfo dpi : result.getProblems()) {
              // Problems that name no system ID are attributed to the file itself, so the reporter
              // can always tell which file they belong to.
              if (dpi.getSystemID() == null) {
                dpi.setSystemID(file.toExternalForm());
              }
              problems.add(dpi);
            }
          }
        }
        int limit = settings != null ? settings.getErrorLimit() : 0;
        // Only the first limit problems are kept; with a limit of 100 and 150 problems, the first
        // 100 are reported. A limit of 0 or less keeps all of them.
        if (limit > 0 && problems.size() > limit) {
          problems = new ArrayList<DocumentPositionedInfo>(problems.subList(0, limit));
        }
        reporter.fileValidated(file, problems);
        // The file that has errors is still reported before the loop stops.
        if (stopOnFirstError && hasErrors(problems)) {
          break;
        }
      }
    } finally {
      if (tracker != null) {
        // done is called in finally, so it runs on cancellation, on a stop after errors and when
        // FilesValidationException is thrown.
        tracker.done();
      }
    }
  }

  /**
   * @param problems Problems.
   *
   * @return <code>true</code> if one is an error or a fatal error.
   */
  private static boolean hasErrors(List<DocumentPositionedInfo> problems) {
    for (DocumentPositionedInfo dpi : problems) {
      // Warnings and other severities below SEVERITY_ERROR do not count as errors.
      if (dpi.getSeverity() >= DocumentPositionedInfo.SEVERITY_ERROR) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param file A file.
   *
   * @return Its content, in the encoding chosen or detected.
   */
  private String read(URL file) throws IOException {
    EncodingDetector detector = EncodingDetector.getInstance();
    // The extension-derived encoding is passed as a hint next to the chooser; the reader is closed
    // by the try-with-resources even when reading fails.
    try (Reader reader = detector.createReader(file, getEncodingChooser(),
        detector.getJavaEncodingFromExtension(file.getPath()), new ArrayList<String>())) {
      return IOUtil.read(reader).toString();
    }
  }

  /**
   * @param file A file.
   * @param content Its content.
   * @param scenarios The validation scenarios, <code>null</code> if none.
   *
   * @return The scanners that validate the file.
   */
  private List<ErrorScanner> createScanners(URL file, String content, List<BaseScenario> scenarios) {
    List<ErrorScanner> scanners = new ArrayList<ErrorScanner>();
    String mimeType = EditorFileTypes.getMimeType(file.getPath());
    if (mimeType == null) {
      // A file of unknown type gets no scanners and is reported with an empty problem list.
      return scanners;
    }
    // A fixed schema takes precedence over scenarios, and scenarios over the default scanner for
    // the type.
    if (schema != null) {
      add(scanners, createSchemaScanner(mimeType, schema));
    } else if (scenarios != null && !scenarios.isEmpty()) {
      for (BaseScenario scenario : scenarios) {
        // Scenarios of other kinds, and validation scenarios without units, add nothing.
        if (scenario instanceof ValidationScenario && ((ValidationScenario) scenario).getValidationUnits() != null) {
          for (ValidationUnit unit : ((ValidationScenario) scenario).getValidationUnits()) {
            if (appliesTo(unit, mimeType)) {
              ValidationUnitSchema unitSchema = unit.getValidationSchema();
              SchemaDescriptor descriptor = unitSchema != null ? toDescriptor(unitSchema) : null;
              // Every unit that applies adds its own scanner, so one file may be scanned several
              // times; a unit whose schema is missing or whose URI is not a URL falls back to the
              // default scanner for the type.
              add(scanners, descriptor != null ? createSchemaScanner(mimeType, descriptor)
                  : ErrorScannerFactory.createErrorScanner(mimeType, new NonCloseableStringReader(content), file));
            }
          }
        }
      }
    } else {
      add(scanners, ErrorScannerFactory.createErrorScanner(mimeType, new NonCloseableStringReader(content), file));
    }
    return scanners;
  }

  /**
   * Adds a scanner, when there is one.
   */
  private static void add(List<ErrorScanner> scanners, ErrorScanner scanner) {
    if (scanner != null) {
      scanners.add(scanner);
    }
  }

  /**
   * @param mimeType The type of the file.
   * @param descriptor The schema.
   *
   * @return The scanner validating a file of the type against the schema.
   */
  private static ErrorScanner createSchemaScanner(String mimeType, SchemaDescriptor descriptor) {
    SchemaDescriptor[] descriptors = new SchemaDescriptor[] {descriptor};
    // Any type starting with "text/json" gets the JSON schema scanner, only the exact type
    // "text/yaml" gets the YAML one, and every other type gets the generic scanner.
    if (mimeType.startsWith("text/json")) {
      return ErrorScannerFactory.createJsonSchemaScanner(descriptors);
    } else if ("text/yaml".equals(mimeType)) {
      return ErrorScannerFactory.createYamlSchemaScanner(descriptors);
    }
    return ErrorScannerFactory.createScanner(descriptors);
  }

  /**
   * @param unit A validation unit.
   * @param mimeType The type of a file.
   *
   * @return <code>true</code> if the unit validates files of the type.
   */
  private static boolean appliesTo(ValidationUnit unit, String mimeType) {
    ValidationUnitType type = unit.getValidationType();
    // A unit with no type, or with a type detected from the input, applies to every file;
    // otherwise the content type must match exactly.
    return type == null || type == ValidationUnitType.VALIDATION_TYPE_DETECTED_FROM_INPUT
        || mimeType.equals(type.getContentType());
  }

  /**
   * @param unitSchema The schema of a validation unit.
   *
   * @return The descriptor, <code>null</code> if its URI is not a URL.
   */
  private static SchemaDescriptor toDescriptor(ValidationUnitSchema unitSchema) {
    try {
      // A Schematron phase is passed as a one-element array, or null when the unit names none.
      return new SchemaDescriptor(new URL[] {new URL(unitSchema.getURI())},
          unitSchema.getSchematronPhase() != null ? new String[] {unitSchema.getSchematronPhase()} : null,
          unitSchema.getType(), 0);
    } catch (MalformedURLException e) {
      return null;
    }
  }
}
