/*
 * Exposes the stamp form used for comments and tracked changes.
 */
package ro.dalvetec.ecss.changetracking;

/**
 * Formats the timestamps stored on comments and tracked changes ({@code yyyyMMdd'T'HHmmssZ}).
 */
public final class TimestampFormatter {

  private TimestampFormatter() {
  }

  /**
   * @param millis A time.
   * @return The time in the {@code yyyyMMdd'T'HHmmssZ} form, for example 20240131T142500+0200.
   */
  public static String formatTimestamp(long millis) {
    // The call delegates to ChangeTrackingDates, so both classes give the same text for the same
    // time.
    return ChangeTrackingDates.formatTimestamp(millis);
  }
}
