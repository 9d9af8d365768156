/*
 * Formats times in the fixed stamp form of tracked changes, using the JVM's default time zone for
 * both the fields and the offset.
 */
package ro.dalvetec.ecss.changetracking;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The form of the dates of the tracked changes: "yyyyMMdd'T'HHmmssZ" (for example
 * 20240131T142500+0200).
 */
public final class ChangeTrackingDates {

  private ChangeTrackingDates() {
  }

  /**
   * @param millis A time.
   * @return The time as the date of a tracked change.
   */
  public static String formatTimestamp(long millis) {
    // A new SimpleDateFormat is made on each call, because one instance must not be shared between
    // threads.
    return new SimpleDateFormat("yyyyMMdd'T'HHmmssZ").format(new Date(millis));
  }
}
