/*
 * Gathers validation messages from listener callbacks into a synchronized list and hands out
 * copies of it.
 */
package ro.dalvetec.exml.validate.scanners.refcheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.project.batch.ValidationErrorListener;

/**
 * Collects the reported DocumentPositionedInfo objects in a synchronized list.
 */
class ErrorCollector implements ValidationErrorListener {

  private final List<DocumentPositionedInfo> errors =
    Collections.synchronizedList(new ArrayList<>());

  @Override
  public void errorsOccured(DocumentPositionedInfo[] errors) {
    this.errors.addAll(Arrays.asList(errors));
  }

  @Override
  public void errorOccured(DocumentPositionedInfo error) {
    this.errors.add(error);
  }

  /**
   * Left empty so that a clean request from the validator never drops messages gathered from
   * earlier files.
   */
  @Override
  public void cleanErrors() {
    // The collected errors are kept
  }

  /**
   * Returns a copy, so later additions do not change a list that was already returned.
   */
  List<DocumentPositionedInfo> snapshot() {
    return new ArrayList<>(this.errors);
  }
}
