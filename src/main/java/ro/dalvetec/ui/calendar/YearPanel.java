/*
 * Shows a year in a number spinner and keeps three things in step: the year field, the spinner
 * value and an optional day panel. A change typed or stepped in the spinner goes through the
 * change listener into setYear. A call to setYear writes the value back into the spinner, and the
 * updating flag keeps the two paths from looping. Every change ends with a "year" property change
 * event.
 */
package ro.dalvetec.ui.calendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Chooses the year of a {@link JCalendar} with a spinner. Fires the property <code>"year"</code>
 * when the year changes.
 */
@SuppressWarnings("serial")
public class YearPanel extends JPanel {

  /**
   * The spinner holding the year.
   */
  private final JSpinner spinner;

  /**
   * The current year.
   */
  private int year;

  /**
   * The day panel shown for the chosen year, may be <code>null</code>.
   */
  private DayPanel dayPanel;

  /**
   * <code>true</code> while the spinner is set from {@link #setYear(int)}.
   */
  private boolean updating;

  /**
   * Creates the panel set to the current year.
   */
  public YearPanel() {
    super(new BorderLayout());
    year = Calendar.getInstance().get(Calendar.YEAR);
    spinner = new JSpinner(new SpinnerNumberModel(year, 0, 9999, 1));
    // No thousands separator in the year.
    spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
    // While setYear is writing the spinner, updating is true and the change event this causes is
    // ignored; otherwise the spinner value is taken as the new year.
    spinner.addChangeListener(e -> {
      if (!updating) {
        setYear(((Number) spinner.getValue()).intValue());
      }
    });
    add(spinner, BorderLayout.CENTER);
  }

  /**
   * Sets the year. The day panel shows the days of the new year and the property
   * <code>"year"</code> is fired.
   *
   * @param y The year.
   */
  public void setYear(int y) {
    // The old value is kept for the event. Component.firePropertyChange with two equal ints sends
    // nothing, so setting the same year again still updates the spinner and day panel but notifies
    // no listener.
    int oldYear = year;
    year = y;
    updating = true;
    try {
      spinner.setValue(Integer.valueOf(y));
    } finally {
      updating = false;
    }
    if (dayPanel != null) {
      dayPanel.setYear(y);
    }
    firePropertyChange("year", oldYear, year);
  }

  /**
   * @return The year.
   */
  public int getYear() {
    return year;
  }

  /**
   * @param dayPanel The day panel updated when the year changes.
   */
  public void setDayPanel(DayPanel dayPanel) {
    this.dayPanel = dayPanel;
  }

  /**
   * @see javax.swing.JComponent#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // spinner can still be null here: the JPanel constructor installs the look and feel's colors
    // and font through these setters before the field is assigned.
    if (spinner != null) {
      spinner.setEnabled(enabled);
    }
  }

  /**
   * @see javax.swing.JComponent#setFont(java.awt.Font)
   */
  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // Same null guard as in setEnabled, for the font set during construction.
    if (spinner != null) {
      spinner.setFont(font);
    }
  }

  /**
   * @see javax.swing.JComponent#setForeground(java.awt.Color)
   */
  @Override
  public void setForeground(Color fg) {
    super.setForeground(fg);
    if (spinner != null) {
      spinner.setForeground(fg);
    }
  }
}
