package ro.dalvetec.contentcompletion.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ro.dalvetec.exml.editor.timer.RefreshTimer;

/**
 * An abstract refresher.
 *
 */
public abstract class AbstractRefresher {
  /**
   * The delay in ms
   */
  public static final int DELAY_MS = 600;

  /**
   * The refresh timer
   */
  protected RefreshTimer timer;

  /**
   * Stop the refresh
   */
  private void stopRefresh() {
    if(timer != null) {
      timer.stop();
    }
  }
  
  /**
   * Start the refresh
   */
  private void startRefresh() {
    timer.start();
  }
  
  /**
   * Constructor.
   * 
   * @param timer The refresh timer
   */
  public AbstractRefresher(RefreshTimer timer) {
    this.timer = timer;
    // timer must not be null here; every action the timer fires reaches onTick.
    this.timer.addActionListener(new ActionForwarder());
  }

  /**
   * Timer expire action.
   */
  protected abstract void onTick();

  /**
   * Refresh the document.
   */
  public final void refresh() {
    // Stopping before starting makes each call restart the timer instead of leaving an earlier run
    // going.
    stopRefresh();
    startRefresh();
  }

  /**
   * Simple action forwarder.
   */
  class ActionForwarder implements ActionListener {

    /**
     * @see ActionListener#actionPerformed(ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
      onTick();
    }
  }


}
