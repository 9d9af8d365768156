package ro.dalvetec.ui;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ro.dalvetec.basic.util.accessibility.AccessibilityUtil;

/**
 * Simple utility to produce asynchronous Java Access Bridge (JAB)
 * announcements to the screen-reader.
 *
 * <p>Only speaks when JAB is enabled and the system property
 * {@code com.valtevik.accessible.announcer.enabled} is not set to {@code "false"}.</p>
 *
 * <p>The announcement is made by setting the message as the accessible description
 * of the currently focused component. The original description is restored when
 * the component loses the focus.</p>
 *
 * <p><b>Anti-Repeat Threshold:</b> The throttled variant announces at most one message
 * per interval; the last message received in the interval wins.</p>
 */
public class ScreenReaderAnnouncer {

  /**
   * Time frame (in milliseconds) used by the throttled method when deciding
   * whether to issue a new announcement immediately.
   * If it is called frequently, ONLY the last of the calls
   * triggered in this interval is announced.
   */
  private static final long ANNOUNCE_DELAY_MS = 3_000;
  /**
   * Key used to store the original component description in clientProperties.
   */
  private static final String ORIGINAL_DESCRIPTION_KEY =
      "ro.dalvetec.ui.AccessibleAnnouncer.originalDescription";
  /**
   * Sentinel value stored in ORIGINAL_DESCRIPTION_KEY when no description is present.
   * Using this instead of {@code null} to avoid ambiguity with "component not yet managed".
   */
  private static final Object NO_DESCRIPTION = new Object();

  /**
   * Restores the original description once the component loses focus, so the
   * loop-prevention guard in {@link #speak} stays accurate for future announcements.
   */
  private static final FocusListener restoreDescriptionListener = new FocusAdapter() {
    @Override
    public void focusLost(FocusEvent e) {
      // Safe to cast because speak attaches this listener only to JComponents.
      JComponent comp = (JComponent) e.getComponent();
      // The listener removes itself, and the next line marks the component as unmanaged, so the
      // next speak saves the description again and re-attaches the listener.
      comp.removeFocusListener(this);
      Object savedDescription = comp.getClientProperty(ORIGINAL_DESCRIPTION_KEY);
      comp.putClientProperty(ORIGINAL_DESCRIPTION_KEY, null);
      // NO_DESCRIPTION restores null, which lets the component fall back to its implicit
      // description.
      comp.getAccessibleContext().setAccessibleDescription(
          savedDescription instanceof String ? (String) savedDescription : null);
    }
  };

  /**
   * Timestamp of the last issued announcement.
   */
  private static long lastAnnouncementTime = 0L;

  /**
   * Pending message to be spoken after the delay (newest message wins).
   */
  private static String pendingMessage = null;

  /**
   * The Swing Timer used to execute the latest message announcement.
   */
  private static Timer pendingTimer = null;

  private ScreenReaderAnnouncer() {}

  /**
   * Checks if the announcer is active.
   * @return {@code true} if active, {@code false} otherwise.
   */
  private static boolean isAnnouncerEnabled() {
    // Enabled when the property is absent; only the exact value "false" disables it.
    return AccessibilityUtil.isJavaAccessBridgeEnabled()
        && !"false".equals(System.getProperty("com.valtevik.accessible.announcer.enabled"));
  }

  /**
   * Announces {@code message} immediately without throttling.
   * Asynchronous, safe to call from any thread -> will schedule to EDT.
   *
   * @param message Text to announce.
   */
  public static void announce(String message) {
    if (message == null || !isAnnouncerEnabled())
      return;
    // re-schedule to the EDT, since JComponents are not thread-safe
    if (!SwingUtilities.isEventDispatchThread()) {
      EdtRunner.runLater(() -> announce(message));
      return;
    }
    // Drops any queued throttled message so older text is not spoken after this one.
    cancelPending();
    speak(message);
  }

  /**
   * Announces a message throttling repetitive calls.
   * If triggered multiple times within the delay, only the very last message
   * is announced after the delay.
   *
   * @param message Message to be announced.
   */
  public static void announceThrottled(String message) {
    if (message == null || !isAnnouncerEnabled())
      return;
    // schedule the entire method to the EDT to avoid synchronisation issues
    if (!SwingUtilities.isEventDispatchThread()) {
      EdtRunner.runLater(() -> announceThrottled(message));
      return;
    }
    // Example: last announcement at 10_000 ms, now 11_200 ms. The gap of 1_200 is under 3_000, so
    // the message is queued and the timer is set to 1_800 ms.
    long timeSinceLast = System.currentTimeMillis() - lastAnnouncementTime;
    if (timeSinceLast >= ANNOUNCE_DELAY_MS) {
      // if delay has passed forward immediately
      cancelPending();
      speak(message);
    } else {
      // otherwise queue the message and start the timer if not already started.
      pendingMessage = message;
      // The timer is not restarted for later messages. The delay counts from the first queued one;
      // later calls only replace the text.
      if (pendingTimer == null) {
        pendingTimer = new Timer((int) (ANNOUNCE_DELAY_MS - timeSinceLast), e -> {
          String msg = pendingMessage;
          pendingMessage = null;
          pendingTimer = null;
          // msg is null when cancelPending cleared the queue after the timer fired.
          if (msg != null)
            speak(msg);
        });
        pendingTimer.setRepeats(false);
        pendingTimer.start();
      }
    }
  }

  /**
   * Stops the pending announcement action and flushes queued text.
   */
  private static void cancelPending() {
    if (pendingTimer != null) {
      pendingTimer.stop();
      pendingTimer = null;
    }
    pendingMessage = null;
  }

  /**
   * Sets the message as the AccessibleDescription on the currently keyboard-
   * focused component, so the screen-reader reads it.
   *
   * <p>A {@link FocusListener} is attached the first time the component is used.
   * It restores the original description when focus is lost so the
   * comparison guard below stays accurate for future announcements.</p>
   *
   * <p><b>Loop Prevention Threshold:</b> If the message exactly matches the current
   * description, a space is appended to force a change event.</p>
   *
   * @param message Text to speak.
   */
  private static void speak(String message) {
    // strip HTML tags
    String plain = message.replaceAll("<[^>]+>", "").trim();
    // A message made only of tags or blanks is dropped, and the throttle time is left unchanged.
    if (plain.isEmpty())
      return;

    // Get the current focused component
    Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager()
        .getFocusOwner();
    // Also returns when nothing has focus, since null fails instanceof.
    if (!(focusOwner instanceof JComponent)) {
      // not a Swing component - ignore
      return;
    }
    JComponent comp = (JComponent) focusOwner;
    AccessibleContext ac = comp.getAccessibleContext();
    if (ac == null) {
      // no Accessible Context
      return;
    }
    String currentDesc = ac.getAccessibleDescription();

    // attach a listener once per component to restore the original description when focus is lost,
    // to keep the loop-prevention comparison guard accurate for future announcements.
    if (comp.getClientProperty(ORIGINAL_DESCRIPTION_KEY) == null) {
      // store the original description
      boolean origDescAvailable = currentDesc != null &&
          !currentDesc.equals(comp.getToolTipText()); // do not consider it if the accessible description
                                                      // is implicitly using the tooltip text.
      comp.putClientProperty(ORIGINAL_DESCRIPTION_KEY,
          origDescAvailable ?
              currentDesc :
              NO_DESCRIPTION);
      comp.addFocusListener(restoreDescriptionListener);
    }

    // if the new message is the same as the current description, append a space
    // so that the description change is still reported.
    if (plain.equals(currentDesc))
      plain = plain + " ";
    ac.setAccessibleDescription(plain);
    // Updated only when something was actually set, so dropped messages do not delay the next one.
    lastAnnouncementTime = System.currentTimeMillis();
  }
}
