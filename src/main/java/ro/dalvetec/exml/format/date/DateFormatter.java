/*
 * Static helpers that turn a Date into display text in the default locale's medium date and time
 * form, and turn text written in a SimpleDateFormat pattern into epoch milliseconds. A null or
 * unparsable text gives -1.
 */
package ro.dalvetec.exml.format.date;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates for display and parses dates written in a given pattern.
 */
public final class DateFormatter {

  private DateFormatter() {
  }

  /**
   * Format a date for display, in the default locale's medium date and time form.
   *
   * @param date The date.
   * @return The displayed date.
   */
  public static String format(Date date) {
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
  }

  /**
   * Parse a date written with a {@link SimpleDateFormat} pattern.
   *
   * @param date The date text.
   * @param pattern The pattern, for example {@code yyyyMMdd'T'HHmmssZ}.
   * @return The milliseconds since epoch, or -1 when the text cannot be parsed.
   */
  public static long parse(String date, String pattern) {
    if (date == null) {
      return -1;
    }
    try {
      // A new SimpleDateFormat is built on every call, so no formatter is shared between callers.
      // An invalid pattern throws IllegalArgumentException from the constructor, and this method
      // does not catch it.
      return new SimpleDateFormat(pattern).parse(date).getTime();
    } catch (ParseException e) {
      return -1;
    }
  }
}
