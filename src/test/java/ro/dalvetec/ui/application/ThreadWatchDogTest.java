/*
 * Checks that start leaves a ThreadWatchDog in state NEW, never started, when its logger is not at
 * debug level.
 */
package ro.dalvetec.ui.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The watch dog runs only when its logger is at debug level.
 */
public class ThreadWatchDogTest {

  @Test
  public void watchDogDoesNotStartWithoutDebugLogging() {
    ThreadWatchDog watchDog = new ThreadWatchDog();
    watchDog.setDaemon(true);
    watchDog.start();
    assertEquals(Thread.State.NEW, watchDog.getState());
  }
}
