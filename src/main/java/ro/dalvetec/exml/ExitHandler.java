package ro.dalvetec.exml;

/**
 * Called when a main frame quits.
 */
public interface ExitHandler {
  /**
   * Handles the exit: ends the program or only releases the frame when it is hosted.
   */
  void handleExit();
}
