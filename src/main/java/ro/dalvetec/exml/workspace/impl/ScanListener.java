package ro.dalvetec.exml.workspace.impl;

import java.util.concurrent.atomic.AtomicInteger;

import ro.dalvetec.exml.editor.validate.ScanStatusListener;
import ro.dalvetec.exml.workspace.ai.ThrottledProgressReporter;

/**
 * Scan status listener implementation used to check if the DITA
 * map scanning has been stopped.
 */
class ScanListener implements ScanStatusListener {
  /**
   * Request to stop flag.
   */
  private volatile boolean stopRequested;
  /**
   * File check reporter.
   */
  private final ThrottledProgressReporter reporter;
  /**
   * Number of checked files.
   */
  private final AtomicInteger checkedCount = new AtomicInteger();
  
  /**
   * Constructor.
   * 
   * @param reporter File check reporter.
   */
  ScanListener(ThrottledProgressReporter reporter) {
    this.reporter = reporter;
  }

  @Override
  public void scanStarted() {
  }

  @Override
  public void scanningStatusChanged(String status) {
    // The value before the increment is used, so the first change reports nothing. For example,
    // three changes report nothing, then 1, then 2.
    int count = checkedCount.getAndIncrement();
    if(count > 0) {
      reporter.report(() -> "Resources checked: " + count);
    }
  }

  @Override
  public void scanEnded() {
  }

  @Override
  public boolean checkRequestToStop() {
    // An interrupt is latched into the flag. The flag never resets, because
    // clearRequestToStopStatus does nothing.
    if(Thread.currentThread().isInterrupted()) {
      stopRequested = true;
    }
    return stopRequested;
  }

  @Override
  public void clearRequestToStopStatus() {
  }
  
  /**
   * If a stop was requested and the current thread is no longer
   * interrupted, sets the interrupted flag again to let know down the
   * stack that the thread was interrupted.
   */
  void propagateStop() {
    // The flag is re-set only if the interrupt was cleared meanwhile, so callers higher up still
    // see the stop.
    if (stopRequested && !Thread.currentThread().isInterrupted()) {
      // Restore interrupt flag on thread.
      Thread.currentThread().interrupt();
    }
  }
}
