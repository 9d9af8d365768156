/*
 * Carries a list of positioned problems in one exception, with a message built from the first
 * problem and a count of the rest. The list is copied when the exception is made, and a null list
 * becomes an empty one, so getErrorList never returns null.
 */
package ro.dalvetec.exml.editor.xmleditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Thrown by an operation that found problems, carrying all of them.
 */
public class ErrorListException extends Exception {

  /**
   * The problems.
   */
  private final List<DocumentPositionedInfo> errorList;

  /**
   * @param errorList The problems.
   */
  @SuppressWarnings("unchecked")
  public ErrorListException(List<? extends DocumentPositionedInfo> errorList) {
    // The message is built from the argument before the field is set, so it reflects the same
    // problems.
    super(buildMessage(errorList));
    // A copy, so later changes to the caller's list don't change the exception.
    this.errorList = errorList != null
        ? new ArrayList<DocumentPositionedInfo>(errorList) : Collections.<DocumentPositionedInfo>emptyList();
  }

  /**
   * @param errorList The problems.
   *
   * @return The message of the first problem, with the count of the others.
   */
  private static String buildMessage(List<? extends DocumentPositionedInfo> errorList) {
    // No problems give a null message.
    if (errorList == null || errorList.isEmpty()) {
      return null;
    }
    String msg = errorList.get(0).getMessage();
    // Three problems give the first message followed by " (+2)".
    if (errorList.size() > 1) {
      msg += " (+" + (errorList.size() - 1) + ")";
    }
    return msg;
  }

  /**
   * @return The problems.
   */
  public List<DocumentPositionedInfo> getErrorList() {
    return errorList;
  }
}
