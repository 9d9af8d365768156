package ro.dalvetec.basic.execution;

/**
 * Tells a long execution when to stop.
 */
public interface ExecutionStopper {

  /**
   * @return <code>true</code> if the execution must stop.
   */
  boolean mustStop();

  /**
   * Called when the execution stops.
   */
  void stop();
}
