/*
 * Produces a text dump of the live threads that share the given thread's group, including its
 * subgroups, for diagnostics. Each thread contributes a header line and one indented "at" line per
 * stack frame.
 */
package ro.dalvetec.basic.util;

/**
 * Thread utilities.
 */
public class ThreadUtil {

  private ThreadUtil() {
  }

  /**
   * Dumps the stack of every thread in the thread group of the given thread.
   *
   * @param thread The thread whose group is dumped.
   *
   * @return The dump, one block per thread: name, id, daemon flag, state and stack frames.
   */
  public static String dumpThreads(Thread thread) {
    ThreadGroup group = thread.getThreadGroup();
    Thread[] threads;
    if (group == null) {
      // The thread has ended.
      threads = new Thread[] {thread};
    } else {
      // The group count is only an estimate, and enumerate drops threads that do not fit, so 16
      // spare slots leave room for threads started meanwhile. The copy then trims the array to the
      // count actually filled.
      threads = new Thread[group.activeCount() + 16];
      int count = group.enumerate(threads, true);
      Thread[] found = new Thread[count];
      System.arraycopy(threads, 0, found, 0, count);
      threads = found;
    }
    StringBuilder sb = new StringBuilder();
    for (Thread t : threads) {
      sb.append('"').append(t.getName()).append('"')
        .append(" id=").append(t.getId())
        .append(t.isDaemon() ? " daemon" : "")
        .append(" ").append(t.getState()).append('\n');
      for (StackTraceElement element : t.getStackTrace()) {
        sb.append("\tat ").append(element).append('\n');
      }
      sb.append('\n');
    }
    return sb.toString();
  }
}
