package ro.dalvetec.exml.project.validation;

import java.net.URL;
import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Receives what the validation of a set of files finds, file by file.
 */
public interface ValidationReporter {

  /**
   * A file starts being validated.
   *
   * @param file The file.
   */
  void fileStarted(URL file);

  /**
   * A file was validated.
   *
   * @param file The file.
   * @param problems The problems found, empty if none.
   */
  void fileValidated(URL file, List<DocumentPositionedInfo> problems);
}
