package ro.dalvetec.exml.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The thread-bound contexts of a thread (security and framework contexts kept in thread locals),
 * taken on the thread that starts work so that the worker thread runs with the same contexts.
 */
public final class ThreadContexts {

  /**
   * The thread locals carried to worker threads.
   */
  private static final List<ThreadLocal<Object>> CARRIED = new CopyOnWriteArrayList<ThreadLocal<Object>>();

  /**
   * The values taken, one for each carried thread local.
   */
  private final List<Object> values = new ArrayList<Object>();

  /**
   * The thread locals the values belong to.
   */
  private final List<ThreadLocal<Object>> locals = new ArrayList<ThreadLocal<Object>>(CARRIED);

  /**
   * Takes the values of the current thread.
   */
  private ThreadContexts() {
    for (ThreadLocal<Object> local : locals) {
      values.add(local.get());
    }
  }

  /**
   * @param local A thread local to carry to the worker threads.
   */
  @SuppressWarnings("unchecked")
  public static void register(ThreadLocal<?> local) {
    CARRIED.add((ThreadLocal<Object>) local);
  }

  /**
   * @return The contexts of the current thread.
   */
  public static ThreadContexts current() {
    return new ThreadContexts();
  }

  /**
   * Sets the contexts taken on the current thread.
   */
  public void install() {
    for (int i = 0; i < locals.size(); i++) {
      if (values.get(i) != null) {
        locals.get(i).set(values.get(i));
      } else {
        locals.get(i).remove();
      }
    }
  }
}
