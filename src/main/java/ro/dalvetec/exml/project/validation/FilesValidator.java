package ro.dalvetec.exml.project.validation;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.xmleditor.ValidationSettings;

/**
 * Validates a set of files, reporting what each one holds.
 */
public interface FilesValidator {

  /**
   * Validates the files with the validator's own settings.
   *
   * @param files The files.
   * @param failOnUnreadable <code>true</code> to stop at the first file that cannot be read.
   * @param reporter Receives the problems.
   *
   * @throws FilesValidationException If the validation stopped.
   */
  void validateFiles(Iterator<URL> files, boolean failOnUnreadable, ValidationReporter reporter)
      throws FilesValidationException;

  /**
   * Validates the files.
   *
   * @param files The files.
   * @param failOnUnreadable <code>true</code> to stop at the first file that cannot be read.
   * @param reporter Receives the problems.
   * @param settings How each file is validated.
   *
   * @throws FilesValidationException If the validation stopped.
   */
  void validateFiles(Iterator<URL> files, boolean failOnUnreadable, ValidationReporter reporter,
      ValidationSettings settings) throws FilesValidationException;

  /**
   * Validates the files with validation scenarios: each file with the units of the scenarios that
   * apply to its type.
   *
   * @param files The files.
   * @param failOnUnreadable <code>true</code> to stop at the first file that cannot be read.
   * @param reporter Receives the problems.
   * @param settings How each file is validated.
   * @param scenarios The validation scenarios.
   *
   * @throws FilesValidationException If the validation stopped.
   */
  void validateFiles(Iterator<URL> files, boolean failOnUnreadable, ValidationReporter reporter,
      ValidationSettings settings, List<BaseScenario> scenarios) throws FilesValidationException;
}
