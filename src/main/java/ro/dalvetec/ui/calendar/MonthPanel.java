/*
 * Chooses a month from a combo of twelve names; the month field is the value, and the combo only
 * mirrors it. Code that sets the combo raises updating, so the combo's listener does not call
 * setMonth again. setMonth updates the linked day panel and then fires "month". The mouse wheel
 * steps the month and moves the linked year panel when the month wraps.
 */
package ro.dalvetec.ui.calendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Chooses the month of a {@link JCalendar} from a list of month names. Fires the property
 * <code>"month"</code> (0 for January) when the month changes. Rolling the mouse wheel past
 * December or January moves the year panel to the next or previous year.
 */
@SuppressWarnings("serial")
public class MonthPanel extends JPanel {

  /**
   * The month names.
   */
  private final JComboBox<String> comboBox = new JComboBox<>();

  /**
   * The current month, 0 based.
   */
  private int month;

  /**
   * The day panel shown for the chosen month, may be <code>null</code>.
   */
  private DayPanel dayPanel;

  /**
   * The year panel moved when the month wraps, may be <code>null</code>.
   */
  private YearPanel yearPanel;

  /**
   * <code>true</code> while the combo is set from code.
   */
  private boolean updating;

  /**
   * Creates the panel set to the current month.
   */
  public MonthPanel() {
    super(new BorderLayout());
    month = Calendar.getInstance().get(Calendar.MONTH);
    fillNames(Locale.getDefault());
    comboBox.addActionListener(e -> {
      // Skips events caused by code and an empty selection.
      if (!updating && comboBox.getSelectedIndex() >= 0) {
        setMonth(comboBox.getSelectedIndex());
      }
    });
    comboBox.addMouseWheelListener(e -> {
      if (!comboBox.isEnabled()) {
        return;
      }
      // A positive rotation steps forward; any other value steps back one month.
      int next = month + (e.getWheelRotation() > 0 ? 1 : -1);
      if (next > 11) {
        // Example: rolling forward in December gives 12, which wraps to 0, and the year moves up
        // one before the month is set.
        next = 0;
        if (yearPanel != null) {
          yearPanel.setYear(yearPanel.getYear() + 1);
        }
      } else if (next < 0) {
        next = 11;
        if (yearPanel != null) {
          yearPanel.setYear(yearPanel.getYear() - 1);
        }
      }
      setMonth(next);
    });
    add(comboBox, BorderLayout.CENTER);
  }

  /**
   * Fills the combo with the month names of a locale.
   *
   * @param locale The locale.
   */
  private void fillNames(Locale locale) {
    String[] names = new DateFormatSymbols(locale).getMonths();
    // Removing and adding items fire action events that would select January through setMonth, so
    // they are muted.
    updating = true;
    try {
      comboBox.removeAllItems();
      // The last name is the 13th month of lunar calendars, empty for the Gregorian one.
      for (int i = 0; i < 12; i++) {
        comboBox.addItem(names[i]);
      }
      // Restores the shown month after the refill reset the selection.
      comboBox.setSelectedIndex(month);
    } finally {
      // The flag is cleared even if filling fails; otherwise later user choices would be ignored.
      updating = false;
    }
  }

  /**
   * Sets the month. The day panel shows the days of the new month, then the property
   * <code>"month"</code> is fired.
   *
   * @param m The month, 0 for January.
   */
  public void setMonth(int m) {
    // Out-of-range values are ignored and fire nothing.
    if (m < 0 || m > 11) {
      return;
    }
    int oldMonth = month;
    month = m;
    updating = true;
    try {
      comboBox.setSelectedIndex(m);
    } finally {
      updating = false;
    }
    if (dayPanel != null) {
      // The day panel changes before the event, so listeners already see the new month's days.
      dayPanel.setMonth(m);
    }
    // Nothing is fired when the month is unchanged, since equal values are skipped.
    firePropertyChange("month", oldMonth, month);
  }

  /**
   * @return The month, 0 for January.
   */
  public int getMonth() {
    return month;
  }

  /**
   * @param yearPanel The year panel moved when the month wraps.
   */
  public void setYearPanel(YearPanel yearPanel) {
    this.yearPanel = yearPanel;
  }

  /**
   * @param dayPanel The day panel updated when the month changes.
   */
  public void setDayPanel(DayPanel dayPanel) {
    this.dayPanel = dayPanel;
  }

  /**
   * Shows the month names of the locale.
   *
   * @see java.awt.Component#setLocale(java.util.Locale)
   */
  @Override
  public void setLocale(Locale l) {
    super.setLocale(l);
    // comboBox is still null while the superclass constructor runs, because field initialisers run
    // after it; the same check guards the other setters.
    if (comboBox != null && l != null) {
      fillNames(l);
    }
  }

  /**
   * @see javax.swing.JComponent#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (comboBox != null) {
      // A disabled combo also stops the wheel listener, which checks comboBox.isEnabled.
      comboBox.setEnabled(enabled);
    }
  }

  /**
   * @see javax.swing.JComponent#setFont(java.awt.Font)
   */
  @Override
  public void setFont(Font font) {
    super.setFont(font);
    if (comboBox != null) {
      comboBox.setFont(font);
    }
  }

  /**
   * @see javax.swing.JComponent#setForeground(java.awt.Color)
   */
  @Override
  public void setForeground(Color fg) {
    super.setForeground(fg);
    if (comboBox != null) {
      comboBox.setForeground(fg);
    }
  }
}
