package ro.dalvetec.exml.workspace.ai;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * Reports progress messages through the {@code progress_listener} consumer in the action context,
 * throttled so that messages are emitted at most once per interval. The first message is always
 * delivered. Safe to use from multiple threads.
 */
public final class ThrottledProgressReporter {

  /**
   * Default minimum interval between two reported progress messages.
   */
  static final long DEFAULT_INTERVAL_MS = 500;

  /**
   * A null listener makes the reporter silent.
   */
  private final Consumer<String> listener;
  private final long intervalNanos;
  private final LongSupplier clock;
  /**
   * lastReportTime and hasReported are read and written only inside the synchronized shouldReport.
   */
  private long lastReportTime;
  private boolean hasReported;

  ThrottledProgressReporter(Consumer<String> listener, long intervalMillis, LongSupplier clock) {
    this.listener = listener;
    // The interval is kept in nanoseconds to compare directly with the clock. 500 ms becomes
    // 500,000,000 ns.
    this.intervalNanos = TimeUnit.MILLISECONDS.toNanos(intervalMillis);
    this.clock = Objects.requireNonNull(clock);
  }

  /**
   * Creates a reporter bound to the {@code progress_listener} consumer found in the action
   * context, or a silent reporter if there is no listener available in the context.
   *
   * @param actionContext The action context to search the listener for.
   *
   * @return the throttled progress reporter, never {@code null}.
   */
  public static ThrottledProgressReporter fromActionContext(Map<String, Object> actionContext) {
    Object listenerValue = actionContext != null ? actionContext.get("progress_listener") : null;
    // Only the raw Consumer type can be checked. Its element type is not verified before the cast.
    if (listenerValue instanceof Consumer<?>) {
      @SuppressWarnings("unchecked")
      Consumer<String> listener = (Consumer<String>) listenerValue;
      return new ThrottledProgressReporter(listener, DEFAULT_INTERVAL_MS, System::nanoTime);
    }
    // A null context or missing listener gives a reporter with a null listener, so report never
    // delivers anything.
    return new ThrottledProgressReporter(null, 0, System::nanoTime);
  }

  /**
   * Reports the given message if nothing was reported yet or if the throttle interval has elapsed
   * since the last reported message. The message argument is only resolved when a message is
   * actually going to be delivered.
   *
   * @param message Supplier of the message to be reported. The supplier is evaluated at most once
   *                and only for the messages that will be delivered.
   */
  public void report(Supplier<String> message) {
    // The supplier is called outside the lock, and only after a delivery slot was taken.
    if (listener != null && shouldReport()) {
      try {
        // Exceptions thrown by the supplier or the listener are swallowed. The slot still counts
        // as used, so the next message waits a full interval.
        listener.accept(message.get());
      } catch (RuntimeException e) {
        // Never make the action fail because of progress reporting.
      }
    }
  }

  /**
   * Decides if a message should be delivered. Synchronized for thread safety.
   *
   * @return {@code true} if the message should be delivered.
   */
  private synchronized boolean shouldReport() {
    long now = clock.getAsLong();
    // hasReported makes the first call deliver whatever value the clock starts at. Comparing the
    // difference, not the raw times, also holds across nanoTime overflow. With 500 ms, a report at
    // 0 lets a call at 300 ms drop and one at 600 ms deliver. An interval of 0 delivers every
    // call.
    boolean deliver = !hasReported || now - lastReportTime >= intervalNanos;
    if (deliver) {
      hasReported = true;
      lastReportTime = now;
    }
    return deliver;
  }
}
