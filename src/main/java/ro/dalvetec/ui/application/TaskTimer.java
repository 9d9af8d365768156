package ro.dalvetec.ui.application;

import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Warning: No other methods than the one presented here should be used! This is
 * just a wrapper over Timer.
 * <p>
 * Also, make sure that {@link CancellableTimerTask#run()} does not do any heavy
 * blocking - if needed do it on worker threads.
 */
public final class TaskTimer {

    private static final Logger log = LoggerFactory.getLogger(TaskTimer.class.getName());

    private volatile boolean cancelled = false;

    private final boolean daemon;

    private final String name;

    /**
     * Created lazily by the first schedule call, so an instance that never schedules starts no
     * thread.
     */
    private Timer timer;

    /**
     * Create a new Timer instance
     *
     * @param name   The name
     * @param isDaemon Daemon behavior
     */
    public TaskTimer(String name, boolean isDaemon) {
        this.name = name;
        this.daemon = isDaemon;
    }

    /**
     * See {@linkplain Timer#schedule(java.util.TimerTask, long)}.
     * <p><b>IMPORTANT</b> make sure that {@link CancellableTimerTask#run()} does not do any heavy
     *  blocking - if needed do it on worker threads.</p>
     *
     * @param task  The task
     * @param delay In milliseconds
     */
    public synchronized void schedule(CancellableTimerTask task, long delay) {
        if (timer == null) {
            timer = new Timer(name, daemon);
            // Once cancel() has run, any timer created later is cancelled at once, so scheduling
            // after cancel throws IllegalStateException.
            if (cancelled) {
                timer.cancel();
            }
        }
        try {
            timer.schedule(task, delay);
        } catch (IllegalStateException e) {
            // Relies on the exact JDK message. A timer that died while cancel() was never called
            // is replaced, and the task goes to the new one. Any other IllegalStateException is
            // rethrown.
            if ("Timer already cancelled.".equals(e.getMessage()) && !cancelled) {
                log.warn("Should only happen in author component, probably the page is reloaded: " + e.getMessage());
                if (log.isDebugEnabled()) {
                    log.debug(e, e);
                }
                timer = new Timer(name, daemon);
                timer.schedule(task, delay);
            } else {
                throw e;
            }
        }
    }

    /**
     * See {@link Timer#cancel()}
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
        // Set even when no timer exists yet, so a later schedule() creates the timer already
        // cancelled.
        cancelled = true;
    }

    /**
     * See {@link Timer#purge()}
     */
    public void purge() {
        if (timer != null) {
            try {
                timer.purge();
            } catch (IllegalStateException e) {
                if ("Timer already cancelled.".equals(e.getMessage()) && !cancelled) {
                    // see schedule(...) method
                    timer = new Timer(name, daemon);
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Schedule a task which will be automatically rescheduled at the end of run()
     *
     * @param task  The task
     * @param delay In milliseconds
     */
    public synchronized void scheduleRepeating(CancellableTimerTask task, long delay) {
        schedule(wrapTask(task, delay), delay);
    }

    private CancellableTimerTask wrapTask(CancellableTimerTask task, final long period) {
        return new DelegatingTimerTask(task) {
            @Override
            protected void runTask() {
                // A fresh wrapper is needed because a TimerTask cannot be scheduled twice. The
                // next run is scheduled before the wrapped task runs, so the delay counts from the
                // start of each run.
                CancellableTimerTask newTask = wrapTask(task, period);
                schedule(newTask, period);
                super.runTask();
            }
        };
    }
}
