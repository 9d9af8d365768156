/*
 * Month grid of a date chooser: a row of week day names above six rows of seven day buttons. The
 * calendar field holds the shown month and the selected day. Every setter changes it and then
 * calls drawDays, which works out the date of all 42 buttons from it and from dayLocale. A pressed
 * button goes through dayChosen, which selects a day or jumps to the button's month. The Swing
 * setters are overridden so font, colours, locale and enabled state reach the child components.
 */
package ro.dalvetec.ui.calendar;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Shows the days of a month in a grid of six weeks, headed by the week day names. The days of the
 * previous and next month that fill the first and last week are shown greyed.
 * <p>
 * Choosing a day of the shown month fires the property <code>"day"</code> (the day of the month);
 * choosing a day of the previous or next month fires <code>"date"</code> (the {@link Date}).
 */
@SuppressWarnings("serial")
public class DayPanel extends JPanel {

  /**
   * The number of shown weeks.
   */
  private static final int WEEKS = 6;

  /**
   * The week day names.
   */
  private final JLabel[] weekDayLabels = new JLabel[7];

  /**
   * The day buttons, week after week.
   */
  private final JButton[] dayButtons = new JButton[7 * WEEKS];

  /**
   * The date of each day button.
   */
  private final Calendar[] buttonDates = new Calendar[7 * WEEKS];

  /**
   * The shown month and year, with the selected day.
   */
  private Calendar calendar;

  /**
   * The selected day of the month.
   */
  private int day;

  /**
   * The locale of the week day names and of the first day of the week.
   */
  private Locale dayLocale = Locale.getDefault();

  /**
   * Creates the panel showing the current month, with today selected.
   */
  public DayPanel() {
    // Six weeks always fit a month: 31 days starting on the last week day take six rows.
    super(new GridLayout(WEEKS + 1, 7, 1, 1));
    calendar = Calendar.getInstance();
    day = calendar.get(Calendar.DAY_OF_MONTH);
    for (int i = 0; i < weekDayLabels.length; i++) {
      weekDayLabels[i] = new JLabel("", SwingConstants.CENTER);
      add(weekDayLabels[i]);
    }
    for (int i = 0; i < dayButtons.length; i++) {
      // Each listener captures its own index, which dayChosen uses to find the button's date in
      // buttonDates.
      final int index = i;
      JButton button = new JButton();
      button.setMargin(new Insets(1, 1, 1, 1));
      button.setFocusPainted(false);
      button.addActionListener(e -> dayChosen(index));
      dayButtons[i] = button;
      add(button);
    }
    drawDays();
  }

  /**
   * A day button was pressed.
   *
   * @param index The index of the button.
   */
  private void dayChosen(int index) {
    Calendar date = buttonDates[index];
    // Only the month number is compared: the greyed days belong to the neighbouring months, whose
    // numbers always differ from the shown one.
    if (date.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
      setDay(date.get(Calendar.DAY_OF_MONTH));
    } else {
      Date oldDate = calendar.getTime();
      // The calendar is replaced by a copy of the button's date, and "date" is fired instead of
      // "day".
      calendar = (Calendar) date.clone();
      day = calendar.get(Calendar.DAY_OF_MONTH);
      drawDays();
      firePropertyChange("date", oldDate, calendar.getTime());
    }
  }

  /**
   * Lays out the days of the shown month.
   */
  private void drawDays() {
    DateFormatSymbols symbols = new DateFormatSymbols(dayLocale);
    String[] names = symbols.getShortWeekdays();
    int firstDayOfWeek = Calendar.getInstance(dayLocale).getFirstDayOfWeek();
    for (int i = 0; i < 7; i++) {
      // Calendar week days are 1 (Sunday) to 7 (Saturday).
      int weekDay = (firstDayOfWeek - 1 + i) % 7 + 1;
      // Example: with Monday first (2), i = 0 gives 2, Monday, and i = 6 gives 7 % 7 + 1 = 1,
      // Sunday; getShortWeekdays is indexed by these 1 to 7 values.
      weekDayLabels[i].setText(names[weekDay]);
    }

    Calendar first = (Calendar) calendar.clone();
    first.set(Calendar.DAY_OF_MONTH, 1);
    // Days of the previous month before the 1st. Example: the 1st on a Wednesday (4) with Monday
    // first (2) gives (4 - 2 + 7) % 7 = 2; the + 7 keeps it non-negative.
    int lead = (first.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
    Calendar date = (Calendar) first.clone();
    date.add(Calendar.DAY_OF_MONTH, -lead);

    int month = calendar.get(Calendar.MONTH);
    Color selectionBackground = UIManager.getColor("List.selectionBackground");
    Color selectionForeground = UIManager.getColor("List.selectionForeground");
    Color otherMonthForeground = UIManager.getColor("Label.disabledForeground");
    for (int i = 0; i < dayButtons.length; i++) {
      JButton button = dayButtons[i];
      // A copy per button, since date keeps moving forward.
      buttonDates[i] = (Calendar) date.clone();
      button.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
      boolean inMonth = date.get(Calendar.MONTH) == month;
      // Greyed days are never shown selected, even when their number equals day.
      boolean selected = inMonth && date.get(Calendar.DAY_OF_MONTH) == day;
      button.setBackground(selected ? selectionBackground : null);
      button.setForeground(selected ? selectionForeground
          : (inMonth ? getForeground() : otherMonthForeground));
      // Re-applied on every redraw, so setEnabled only has to redraw.
      button.setEnabled(isEnabled());
      date.add(Calendar.DAY_OF_MONTH, 1);
    }
    revalidate();
    repaint();
  }

  /**
   * Selects a day of the shown month. A day past the end of the month selects the last day. The
   * property <code>"day"</code> is fired when the day changes.
   *
   * @param d The day of the month.
   */
  public void setDay(int d) {
    // Example: setDay(31) in a 30-day month selects 30, and setDay(0) selects 1.
    int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    if (d < 1) {
      d = 1;
    } else if (d > max) {
      d = max;
    }
    int oldDay = day;
    day = d;
    calendar.set(Calendar.DAY_OF_MONTH, d);
    drawDays();
    // Fired after the redraw, and only when the clamped day differs from the old one, since equal
    // values are not fired.
    firePropertyChange("day", oldDay, day);
  }

  /**
   * @return The selected day of the month.
   */
  public int getDay() {
    return day;
  }

  /**
   * Shows a month of the same year. The selected day is kept, or moved to the last day of a
   * shorter month.
   *
   * @param month The month, 0 for January.
   */
  public void setMonth(int month) {
    // Moving to the 1st first keeps the month from rolling over: Jan 31 set to February would land
    // in March. setDay then clamps the kept day, 31 to 28 or 29.
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.MONTH, month);
    setDay(day);
  }

  /**
   * Shows the same month of another year. The selected day is kept, or moved to the last day of
   * a shorter month.
   *
   * @param year The year.
   */
  public void setYear(int year) {
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    // Same reason as in setMonth: 29 February moved to a non-leap year would roll into March.
    calendar.set(Calendar.YEAR, year);
    setDay(day);
  }

  /**
   * Shows the month of a calendar. The selected day is not changed here, see
   * {@link #setDay(int)}.
   *
   * @param c The calendar.
   */
  public void setCalendar(Calendar c) {
    // A copy, so later changes to the caller's calendar do not reach the panel.
    calendar = (Calendar) c.clone();
    // The kept day is capped at the new month's length, so the calendar stays in that month.
    calendar.set(Calendar.DAY_OF_MONTH,
        Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    drawDays();
  }

  /**
   * Shows the week day names and the first day of the week of the locale.
   *
   * @see java.awt.Component#setLocale(java.util.Locale)
   */
  @Override
  public void setLocale(Locale l) {
    super.setLocale(l);
    // calendar is null until the constructor sets it, so nothing is drawn before then.
    if (l != null && calendar != null) {
      dayLocale = l;
      drawDays();
    }
  }

  /**
   * @see javax.swing.JComponent#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (calendar != null) {
      drawDays();
    }
  }

  /**
   * @see javax.swing.JComponent#setFont(java.awt.Font)
   */
  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // The JPanel constructor installs font and colours through these setters before this class's
    // fields are set, so the null check skips work then.
    if (calendar != null) {
      for (JLabel label : weekDayLabels) {
        label.setFont(font);
      }
      for (JButton button : dayButtons) {
        button.setFont(font);
      }
    }
  }

  /**
   * @see javax.swing.JComponent#setForeground(java.awt.Color)
   */
  @Override
  public void setForeground(Color fg) {
    super.setForeground(fg);
    if (calendar != null) {
      for (JLabel label : weekDayLabels) {
        label.setForeground(fg);
      }
      // Redrawn because drawDays gives in-month days the panel foreground.
      drawDays();
    }
  }

  /**
   * @see javax.swing.JComponent#setBackground(java.awt.Color)
   */
  @Override
  public void setBackground(Color bg) {
    super.setBackground(bg);
    if (calendar != null) {
      // Only the labels follow; drawDays sets the button backgrounds to mark the selection.
      for (JLabel label : weekDayLabels) {
        label.setBackground(bg);
      }
    }
  }
}
