/*
 * Filters and tests lists of DocumentPositionedInfo by severity, counting on the constants rising
 * from info (0) to fatal (3), so that >= means this bad or worse. Null lists and null elements are
 * skipped everywhere rather than causing a failure. The filters return null instead of an empty
 * list, so callers must check for null. A last helper prepares a problem URL for display.
 */
package ro.dalvetec.document;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Utilities over lists of positioned infos (problems) and their locations.
 */
public final class DocumentPositionedInfoUtil {

  /**
   * Not instantiated.
   */
  private DocumentPositionedInfoUtil() {
  }

  /**
   * @param dpis Problems.
   * @param minimumSeverity The lowest severity kept.
   *
   * @return The problems of at least that severity, <code>null</code> if none.
   */
  public static List<DocumentPositionedInfo> getDpisOfMinimumSeverity(List<DocumentPositionedInfo> dpis, int minimumSeverity) {
    // A new list is built on every call and the input is never changed. Example: severities 0, 2
    // and 3 with minimum 2 keep the last two, in their original order.
    List<DocumentPositionedInfo> result = new ArrayList<DocumentPositionedInfo>();
    if (dpis != null) {
      for (DocumentPositionedInfo dpi : dpis) {
        if (dpi != null && dpi.getSeverity() >= minimumSeverity) {
          result.add(dpi);
        }
      }
    }
    // An empty result, including the one from a null input, is returned as null.
    return result.isEmpty() ? null : result;
  }

  /**
   * @param dpis Problems.
   * @param severity The severity kept.
   *
   * @return The problems of exactly that severity, <code>null</code> if none.
   */
  public static List<DocumentPositionedInfo> getDpisOfSeverity(List<DocumentPositionedInfo> dpis, int severity) {
    // Only an exact match is kept: for severities 0, 2 and 3, severity 2 keeps only the error,
    // where the minimum filter would also keep the fatal one.
    List<DocumentPositionedInfo> result = new ArrayList<DocumentPositionedInfo>();
    if (dpis != null) {
      for (DocumentPositionedInfo dpi : dpis) {
        if (dpi != null && dpi.getSeverity() == severity) {
          result.add(dpi);
        }
      }
    }
    return result.isEmpty() ? null : result;
  }

  /**
   * @param dpis Problems, may be <code>null</code>.
   *
   * @return <code>true</code> if one is a fatal error.
   */
  public static boolean hasFatalErrors(List<DocumentPositionedInfo> dpis) {
    return hasSeverityOrHigher(dpis, DocumentPositionedInfo.SEVERITY_FATAL);
  }

  /**
   * @param dpis Problems, may be <code>null</code>.
   *
   * @return <code>true</code> if one is an error or a fatal error.
   */
  public static boolean hasErrorsOrHigher(List<DocumentPositionedInfo> dpis) {
    return hasSeverityOrHigher(dpis, DocumentPositionedInfo.SEVERITY_ERROR);
  }

  /**
   * @param dpis Problems, may be <code>null</code>.
   *
   * @return <code>true</code> if one is a warning or worse.
   */
  public static boolean hasWarningsOrHigher(List<DocumentPositionedInfo> dpis) {
    return hasSeverityOrHigher(dpis, DocumentPositionedInfo.SEVERITY_WARN);
  }

  /**
   * @return <code>true</code> if one of the problems has at least the severity.
   */
  private static boolean hasSeverityOrHigher(List<DocumentPositionedInfo> dpis, int severity) {
    // Stops at the first match; a null or empty list gives false.
    if (dpis != null) {
      for (DocumentPositionedInfo dpi : dpis) {
        if (dpi != null && dpi.getSeverity() >= severity) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The URL of a problem as it is shown: with no user info (password) and with the characters a
   * URL cannot hold encoded.
   *
   * @param url A URL, may be <code>null</code>.
   *
   * @return The URL to show, <code>null</code> for <code>null</code>.
   */
  public static String getMaskedAndCorrectedURL(String url) {
    // null returns before URLUtil is reached; otherwise the user info is cleared first, and that
    // result is what correct receives.
    if (url == null) {
      return null;
    }
    return URLUtil.correct(URLUtil.clearUserInfo(url), false);
  }
}
