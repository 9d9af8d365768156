package ro.dalvetec.ui.calendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ro.dalvetec.i18n.Translator;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.IconAwareButton;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.toolbar.ButtonBar;

/**
 * A component for a user to select a date, made of month, year and day panels.
 */
public class JCalendar extends JPanel implements PropertyChangeListener {


  /**
   * The calendar.
   */
  private Calendar calendar;

  /**
   * The day panel.
   */
  protected DayPanel dayPanel;

  /**
   * Initialized.
   */
  private boolean initialized = false;

  /**
   * Close button.
   */
  protected JButton closeButton;

  /** 
   * The locale of this instance.
   */
  protected Locale locale;

  /**
   * The month panel.
   */
  protected MonthPanel monthPanel;

  /**
   * Panel containing the month and year.
   */
  private JPanel monthYearPanel;

  /**
   * The year panel.
   */
  protected YearPanel yearPanel;

  /**
   * Remove button.
   */
  private JButton clearButton;

  /**
   * Today button.
   */
  private JButton todayButton;

  /**
   * Translator.
   */
  private static final Translator messages = I18nManager.getTranslator();

  /**
   * Creates a <code>JCalendar</code> object.
   */
  public JCalendar() {
    this(null, null);
  }

  /**
   * Creates a <code>JCalendar</code> object, specifying the date at which the calendar is
   * initially set.
   * 
   * @param date Represents the date at which the calendar is initially set.
   */
  public JCalendar(Date date) {
    this(date, null);
  }

  /**
   * Creates a <code>JCalendar</code> object, specifying the calendar.
   * 
   * @param calendar Represents the <code>Calendar</code> object used as start.
   */
  public JCalendar(Calendar calendar) {
    // Starts at the current time, then replaces it. A null calendar falls back to the current
    // time.
    this(null, null);
    setCalendar(calendar);
  }

  /**
   * Creates a <code>JCalendar</code> using the specified date and locale.
   * 
   * @param date Represents the date at which the calendar is initially set.
   * @param locale Specifies the locale the calendar will build itself with. The default locale is
   *        used when <code>null</code>.
   */
  public JCalendar(Date date, Locale locale) {
    super();
    setName("JCalendar");
    // The overridden setters below can run from the JPanel constructor while the child panels are
    // still null. That is why they check dayPanel first.
    dayPanel = null;
    monthPanel = null;
    yearPanel = null;
    this.locale = locale;
    // A null locale means the default locale.
    if (locale == null) {
      this.locale = Locale.getDefault();
    }
    // Defaults to now. A non-null date replaces it near the end of the constructor.
    calendar = Calendar.getInstance();
    setLayout(new BorderLayout());

    closeButton = new IconAwareButton(Icons.getIcon("/images/CloseDatePicker12.png"));
    closeButton.setBorder(null);

    closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The old and new values differ, so the event is never suppressed as a no-op change.
        firePropertyChange("close", 0, 1);
      }
    });

    ButtonBar bar = new ButtonBar(SwingConstants.HORIZONTAL, new JComponent[] {closeButton});
    bar.setBorder(null);

    monthYearPanel = new JPanel();
    monthYearPanel.setBorder(BorderUtil.createEmptyBorder(5, 5, 0, 5));
    monthYearPanel.setLayout(new BorderLayout());

    monthPanel = new MonthPanel();
    monthPanel.setBorder(BorderUtil.createEmptyBorder(0, 0, 0, 15));

    yearPanel = new YearPanel();

    monthPanel.setYearPanel(yearPanel);

    monthYearPanel.add(monthPanel, BorderLayout.WEST);
    monthYearPanel.add(yearPanel, BorderLayout.CENTER);

    dayPanel = new DayPanel();
    // This object listens to all three panels. Their "day", "month" and "year" events arrive in
    // propertyChange.
    dayPanel.addPropertyChangeListener(this);
    dayPanel.setBorder(BorderUtil.createEmptyBorder(5, 5, 5, 5));

    monthPanel.setDayPanel(dayPanel);
    monthPanel.addPropertyChangeListener(this);
    yearPanel.setDayPanel(dayPanel);
    yearPanel.addPropertyChangeListener(this);

    JPanel top = new JPanel(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.weightx = 1.0f;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    // The glue takes the spare width, pushing the close bar to the right. Month and year sit on
    // the next row, spanning both columns.
    top.add(Box.createGlue(), gridBagConstraints);
    gridBagConstraints.gridx++;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.insets = new Insets(1, 0, 0, 0);
    top.add(bar, gridBagConstraints);
    gridBagConstraints.gridy++;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.weightx = 1.0f;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = new Insets(0, 0, 0, 0);
    top.add(monthYearPanel, gridBagConstraints);

    clearButton = new IconAwareButton(messages.getString("Clear"));
    clearButton.setBorder(null);
    clearButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // false to true always differs, so every click delivers a "clear" event.
        firePropertyChange("clear", false, true);
      }

    });

    todayButton = new IconAwareButton(messages.getString("Today"));
    todayButton.setBorder(null);
    todayButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Uses the current time, including time of day, and pushes it to all panels.
        setCalendar(Calendar.getInstance());
      }

    });
    JPanel bottomPanel = new JPanel(new BorderLayout());
    bottomPanel.setBorder(BorderUtil.createEmptyBorder(0, 5, 5, 5));
    bottomPanel.add(clearButton, BorderLayout.WEST);
    bottomPanel.add(todayButton, BorderLayout.EAST);

    add(top, BorderLayout.NORTH);
    add(dayPanel, BorderLayout.CENTER);
    add(bottomPanel, BorderLayout.SOUTH);

    if (date != null)
      calendar.setTime(date);

    // Set only after all panels exist. From here on, setLocale forwards to the panels instead of
    // the superclass.
    initialized = true;
    // Old and new are the same instance here, so no "calendar" event is delivered. The call only
    // syncs the panels.
    setCalendar(calendar);
  }

  /**
   * Shows a <code>JCalendar</code> component in a frame.
   * 
   * @param args arguments
   */
  public static void main(String[] args) {
    JFrame mainFrame = new JFrame("JCalendar");
    JCalendar calendar = new JCalendar();

    mainFrame.getContentPane().add(calendar);
    mainFrame.pack();
    mainFrame.setVisible(true);
  }

  /**
   * Get the internal <code>Calendar</code> instance.
   * 
   * @return Calendar The calendar.
   */
  public Calendar getCalendar() {
    return calendar;
  }

  /**
   * Gets the day panel of this calendar.
   * 
   * @return DayPanel The day panel.
   */
  public DayPanel getDayPanel() {
    return dayPanel;
  }

  @Override
  public Locale getLocale() {
    return (locale);
  }

  /**
   * Propagate any property change.
   * 
   * @param evt The property change.
   * 
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if (calendar != null) {
      // Works on a clone so the "calendar" event carries an unchanged old value. If it mutated in
      // place, old would equal new and the event would be dropped.
      Calendar newCalendar = (Calendar) calendar.clone();
      if (evt.getPropertyName().equals("day")) {
        // The lenient default Calendar rolls an invalid day forward. For example, day 31 in April
        // resolves to May 1.
        newCalendar.set(Calendar.DAY_OF_MONTH, ((Integer) evt.getNewValue()).intValue());
        // The change came from a panel, so the panels are not updated again. Only a "date" event
        // pushes values back into them.
        applyCalendar(newCalendar, false);
      } else if (evt.getPropertyName().equals("month")) {
        newCalendar.set(Calendar.MONTH, ((Integer) evt.getNewValue()).intValue());
        applyCalendar(newCalendar, false);
      } else if (evt.getPropertyName().equals("year")) {
        newCalendar.set(Calendar.YEAR, ((Integer) evt.getNewValue()).intValue());
        applyCalendar(newCalendar, false);
      } else if (evt.getPropertyName().equals("date")) {
        newCalendar.setTime((Date) evt.getNewValue());
        // Any other property name, such as those Swing fires for fonts or colors, falls through
        // and is ignored.
        applyCalendar(newCalendar, true);
      }
    }
  }

  /**
   * Overridden to allow views to have the same background color.
   * 
   * @param color <code>Color</code> used as background for components inside the <code>JCalendar</code>
   *        component.
   */
  @Override
  public void setBackground(Color color) {
    super.setBackground(color);
    if (dayPanel != null) {
      dayPanel.setBackground(color);
    }
  }

  /**
   * Set the internal <code>Calendar</code> instance.
   * 
   * @param calendar New calendar.
   */
  public void setCalendar(final Calendar calendar) {
    applyCalendar(calendar, true);
  }

  /**
   * Apply a new internal <code>Calendar</code> instance.
   *
   * @param calendar New calendar.
   * @param applyToPanel <code>true</code> to apply calendar changes to panels.
   */
  private void applyCalendar(final Calendar calendar, final boolean applyToPanel) {
    // A null calendar keeps the existing instance and moves it to now through setDate. That fires
    // "date", not "calendar".
    if (calendar == null) {
      // If the calendar is null then apply the current time
      setDate(new Date());
      return;
    }
    Calendar oldCalendar = this.calendar;
    // The given instance is stored as is. Later changes by the caller show up here.
    this.calendar = calendar;
    if (applyToPanel) {
      yearPanel.setYear(calendar.get(Calendar.YEAR));
      monthPanel.setMonth(calendar.get(Calendar.MONTH));
      dayPanel.setDay(calendar.get(Calendar.DAY_OF_MONTH));
    }
    // Fired after the panels are updated, so listeners see consistent panels.
    firePropertyChange("calendar", oldCalendar, this.calendar);
  }


  /**
   * Sets the enabled state.
   * 
   * @param enabled Whether the calendar is enabled or not.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // monthPanel and yearPanel are assumed non-null whenever dayPanel is, since all three are set
    // together in the constructor.
    if (dayPanel != null) {
      dayPanel.setEnabled(enabled);
      monthPanel.setEnabled(enabled);
      yearPanel.setEnabled(enabled);
    }
    if (clearButton != null) {
      clearButton.setEnabled(enabled);
    }
    if (todayButton != null) {
      todayButton.setEnabled(enabled);
    }
  }

  /**
   * Whether the component state is enabled or not.
   * 
   * @return boolean <code>true</code> - enabled. <code>false</code> - disabled,
   */
  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  /**
   * Overridden to allow views to have the same font.
   * 
   * @param font <code>Font</code> used as font for components inside the <code>JCalendar</code>
   *        component.
   */
  @Override
  public void setFont(Font font) {
    super.setFont(font);
    if (dayPanel != null) {
      dayPanel.setFont(font);
      monthPanel.setFont(font);
      yearPanel.setFont(font);
    }
  }

  /**
   * Overridden to allow views to have the same foreground color.
   * 
   * @param color <code>Color</code> used as foreground for components inside the <code>JCalendar</code>
   *        component.
   */
  @Override
  public void setForeground(Color color) {
    super.setForeground(color);
    if (dayPanel != null) {
      dayPanel.setForeground(color);
      monthPanel.setForeground(color);
      yearPanel.setForeground(color);
    }
  }

  /**
   * Sets the locale and passes it to the day and month panels.
   * 
   * @param l Specifies the <code>Locale</code> for components which using one inside an internal
   *        formatter.
   */
  @Override
  public void setLocale(Locale l) {
    // Before construction finishes, calls such as those from the superclass only reach Component.
    // Afterwards, the locale is kept in the field and passed to the day and month panels only.
    if (!initialized) {
      super.setLocale(l);
    } else {
      Locale oldLocale = locale;

      locale = l;
      dayPanel.setLocale(locale);
      monthPanel.setLocale(locale);

      firePropertyChange("locale", oldLocale, locale);
    }
  }

  /**
   * Sets a new selected date. This triggers a property change event for <code>"date"</code>.
   * 
   * @param date Specifies the new selected date as a <code>Date</code> object.
   */
  public void setDate(Date date) {
    // getTime returns a new Date, so olddate is not affected by the setTime below. A null date
    // fails at setTime.
    Date olddate = calendar.getTime();

    calendar.setTime(date);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    yearPanel.setYear(year);
    monthPanel.setMonth(month);
    // The calendar is handed to the day panel before the day is selected.
    dayPanel.setCalendar(calendar);
    dayPanel.setDay(day);

    // No event is delivered when the new date equals the old one.
    firePropertyChange("date", olddate, date);
  }
}
