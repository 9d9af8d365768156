/*
 * Runs each contained scanner over one document, one after another in array order, and joins their
 * errors and warnings into a single new result. All scanners share the one reader. When that
 * reader is a NonCloseableReader, it is rewound before each scanner so every one reads the whole
 * text. isEmpty reports the group as empty only when every member does.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ValidationResult;

/**
 * Runs several scanners, in order, over the same document and joins their problems.
 */
public class CompoundErrorScanner implements ErrorScanner {

  /**
   * The scanners, in order.
   */
  private final ErrorScanner[] scanners;

  /**
   * Constructor.
   *
   * @param scanners The scanners, in order.
   */
  public CompoundErrorScanner(ErrorScanner[] scanners) {
    this.scanners = scanners;
  }

  /**
   * @see ro.dalvetec.exml.validate.ErrorScanner#scan(java.lang.String, java.io.Reader, int, int)
   */
  @Override
  public ValidationResult scan(String base, Reader externalReader, int readerStartPos, int readerStopPos) {
    List<DocumentPositionedInfo> errors = new ArrayList<DocumentPositionedInfo>();
    List<DocumentPositionedInfo> warnings = new ArrayList<DocumentPositionedInfo>();
    for (ErrorScanner scanner : scanners) {
      // Any other reader is passed on unchanged, so a later scanner reads from wherever the
      // previous one stopped.
      if (externalReader instanceof NonCloseableReader) {
        // Each scanner reads the document from its start.
        ((NonCloseableReader) externalReader).rewind();
      }
      ValidationResult result = scanner.scan(base, externalReader, readerStartPos, readerStopPos);
      // A null result or a null list adds nothing, and the remaining scanners still run.
      if (result != null) {
        if (result.getErrors() != null) {
          errors.addAll(result.getErrors());
        }
        if (result.getWarnings() != null) {
          warnings.addAll(result.getWarnings());
        }
      }
    }
    // The combined result is never null; with no problems, or with an empty scanner array, both
    // lists are empty rather than null.
    ValidationResult result = new ValidationResult();
    result.setErrors(errors);
    result.setWarnings(warnings);
    return result;
  }

  /**
   * @see ro.dalvetec.exml.validate.ErrorScanner#isEmpty()
   */
  @Override
  public boolean isEmpty() {
    // An empty array yields true; one non-empty member is enough to yield false.
    for (ErrorScanner scanner : scanners) {
      if (!scanner.isEmpty()) {
        return false;
      }
    }
    return true;
  }
}
