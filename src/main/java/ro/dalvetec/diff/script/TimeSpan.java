package ro.dalvetec.diff.script;

import java.time.Instant;

/**
 * Describes a period in time.
 */
public final class TimeSpan {

  /**
   * Start time.
   */
  private final Instant startTime;

  /**
   * End time.
   */
  private Instant endTime;

  /**
   * Label of the time span.
   */
  private final String label;

  /**
   * Constructor.
   * 
   * @param startTime The start time.
   * @param endTime The end time.
   * @param label The label.
   */
  public TimeSpan(Instant startTime, Instant endTime, String label) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.label = label;
  }

  /**
   * Returns the start time.
   * 
   * @return The start time.
   */
  public Instant getStartTime() {
    return startTime;
  }

  /**
   * Returns the end time.
   * 
   * @return The end time.
   */
  public Instant getEndTime() {
    return endTime;
  }

  /**
   * Returns the label.
   * 
   * @return The label.
   */
  public String getLabel() {
    return label;
  }

  /**
   * Stops the time span, by updating the end time.
   */
  public void stop() {
    // Each call overwrites the end time with the current instant, so the last call wins. The start
    // time never changes.
    this.endTime = Instant.now();
  }
}
