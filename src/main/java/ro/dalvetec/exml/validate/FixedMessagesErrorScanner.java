/*
 * Reports each configured message as an error on the scanned document without reading the
 * document. isEmpty is always false, so this scanner is never skipped as having nothing to check.
 */
package ro.dalvetec.exml.validate;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * A scanner that reports fixed messages as errors of the scanned document, in place of a scanner
 * that could not be made.
 */
public class FixedMessagesErrorScanner implements ErrorScanner {

  /**
   * The messages.
   */
  private final List<String> messages;

  /**
   * Constructor.
   *
   * @param messages The messages to report.
   */
  public FixedMessagesErrorScanner(List<String> messages) {
    this.messages = messages;
  }

  @Override
  public ValidationResult scan(String base, Reader externalReader, int readerStartPos, int readerStopPos) {
    // Closes the reader unread, since the messages do not depend on the document's content.
    if (externalReader != null) {
      try {
        externalReader.close();
      } catch (IOException e) {
        // Nothing read.
      }
    }
    List<DocumentPositionedInfo> errors = new ArrayList<DocumentPositionedInfo>();
    for (String message : messages) {
      // Each error has no line or column and is tied only to the document's base system ID.
      DocumentPositionedInfo dpi = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, message, base);
      dpi.setEngineName(OXYGEN_ENGINE);
      errors.add(dpi);
    }
    // The same list serves as both the problems and the errors, and warnings is set to an empty
    // list rather than null.
    ErrorScanResult result = new ErrorScanResult(errors);
    result.setErrors(errors);
    result.setWarnings(new ArrayList<DocumentPositionedInfo>());
    return result;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
