/*
 * Stands in for the usage tracker (an outside service): tracking is never enabled and nothing is
 * recorded or sent.
 */
package ro.dalvetec.statistics;

/**
 * Usage tracker stand-in (kind 2 outside service in the build notes): the usage statistics
 * service is not part of this build, so tracking is never enabled and nothing is sent.
 */
public class UsageTracker {
  private static final UsageTracker INSTANCE = new UsageTracker();

  private UsageTracker() {
  }

  /**
   * @return <code>false</code>: there is no tracking service.
   */
  public static boolean isEnabled() {
    return false;
  }

  /**
   * @return The tracker.
   */
  public static UsageTracker getInstance() {
    return INSTANCE;
  }

  /**
   * Records an event. Nothing is recorded: there is no tracking service.
   *
   * @param event The event.
   */
  public void track(String event) {
    // No tracking service.
  }
}
