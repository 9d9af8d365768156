/*
 * Keeps a Saxon compilation error, with its code, message, position and the Saxon Location, all
 * set once in the constructor, for quick fixes to read back.
 */
package ro.dalvetec.exml.validate.quickfix;

import net.sf.saxon.s9api.Location;

/**
 * An error Saxon reported while compiling a stylesheet, kept to propose quick fixes for it.
 */
public class ReportedSaxonError {

  private final String errorCode;
  private final String message;
  /**
   * Lines count from 1 while columns count from 0, unlike ValidationException where both count
   * from 1; convert before comparing the two.
   */
  private final int line;
  private final int column;
  /**
   * May be null; line and column are stored separately, so they are there even without it.
   */
  private final Location location;

  /**
   * @param errorCode The Saxon error code (local name), may be <code>null</code>.
   * @param message The message.
   * @param line The line, 1 based.
   * @param column The column, 0 based.
   * @param location The location Saxon gave, may be <code>null</code>.
   */
  public ReportedSaxonError(String errorCode, String message, int line, int column, Location location) {
    this.errorCode = errorCode;
    this.message = message;
    this.line = line;
    this.column = column;
    this.location = location;
  }

  /** @return The Saxon error code, may be <code>null</code>. */
  public String getErrorCode() {
    return errorCode;
  }

  /** @return The message. */
  public String getMessage() {
    return message;
  }

  /** @return The line, 1 based. */
  public int getLine() {
    return line;
  }

  /** @return The column, 0 based. */
  public int getColumn() {
    return column;
  }

  /** @return The location Saxon gave, may be <code>null</code>. */
  public Location getLocation() {
    return location;
  }
}
