/*
 * Checks JCalendar's date handling on the event thread. A day past the month's end rolls into the
 * next month. Moving to a shorter month keeps the day within that month, on its last day.
 */
package ro.dalvetec.ui.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.beans.PropertyChangeEvent;
import java.util.Calendar;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The date picker keeps the chosen date and moves an invalid day into the next month.
 */
public class JCalendarTest {

  /**
   * clear resets every field, time included, so only the year, month and day are set; months are
   * zero-based Calendar constants.
   */
  private static Calendar date(int year, int month, int day) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(year, month, day);
    return c;
  }

  @Test
  public void dayPastTheMonthEndMovesToTheNextMonth() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      JCalendar calendar = new JCalendar(date(2024, Calendar.FEBRUARY, 10).getTime());
      Calendar c = calendar.getCalendar();
      assertEquals(2024, c.get(Calendar.YEAR));
      assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
      assertEquals(10, c.get(Calendar.DAY_OF_MONTH));
      assertEquals(10, calendar.getDayPanel().getDay());

      calendar.setCalendar(date(2024, Calendar.APRIL, 10));
      // Simulates the day panel reporting day 31; April has 30 days, so April 31 rolls over to May
      // 1.
      calendar.propertyChange(new PropertyChangeEvent(calendar.getDayPanel(), "day", 10, 31));
      c = calendar.getCalendar();
      assertEquals(Calendar.MAY, c.get(Calendar.MONTH));
      assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
    });
  }

  @Test
  public void shorterMonthKeepsTheLastDay() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      JCalendar calendar = new JCalendar(date(2024, Calendar.MARCH, 31).getTime());
      // Choosing February in the month panel selects its last day, not March 2.
      calendar.monthPanel.setMonth(Calendar.FEBRUARY);
      Calendar c = calendar.getCalendar();
      assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
      // 2024 is a leap year, so February's last day is 29; rolling March 31 over would give March
      // 2 instead.
      assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
    });
  }
}
