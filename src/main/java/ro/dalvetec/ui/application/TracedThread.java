package ro.dalvetec.ui.application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A traced thread able to extend a available thread stack trace.
 */
public class TracedThread extends Thread {

  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(TracedThread.class.getName());

  /**
   * Task to be run by this thread.
   */
  private RunnableTask target;

  /**
   * Trace recorded when this thread was started.
   */
  private Exception creationTrace;

  /**
   * The contexts set on this thread before it runs, <code>null</code> if none.
   */
  private ro.dalvetec.exml.editor.ThreadContexts contexts;

  /**
   * Allocates a new thread with the given name and no task.
   *
   * @param name the name of the new thread.
   */
  public TracedThread(String name) {
    this(null, name);
  }

  /**
   * Allocates a new thread with the given name and stack size and no task.
   * <p>
   * The stack size is the approximate number of bytes of address space that
   * the virtual machine is to allocate for this thread's stack.  <b>The
   * effect of the {@code stackSize} parameter, if any, is highly
   * platform dependent.</b>
   *
   * @param name  the name of the new thread.
   * @param stackSize the desired stack size for the new thread, or
   *        zero to indicate that this parameter is to be ignored.
   */
  public TracedThread(String name, long stackSize) {
    this(null, name, stackSize);
  }

  /**
   * Allocates a new {@code Thread} object so that it has the
   * {@code target}. as its run object and has the specified
   * {@code name} as its name.
   *
   * @param target The task to be run.
   * @param name   the name of the new thread.
   */
  public TracedThread(RunnableTask target, String name) {
    this(target, name, 0);
  }

  /**
   * Allocates a new {@code Thread} object so that it has {@code target}
   * as its run object, has the specified {@code name} as its name,
   * and has the specified <i>stack size</i>.
   *
   * <p>
   * The stack size is the approximate number of bytes of address space that
   * the virtual machine is to allocate for this thread's stack.  <b>The effect
   * of the {@code stackSize} parameter, if any, is highly
   * platform dependent.</b>
   *
   * @param target The task to be run.
   * @param name   the name of the new thread.
   * @param stackSize the desired stack size for the new thread, or
   *        zero to indicate that this parameter is to be ignored.
   */
  public TracedThread(RunnableTask target, String name, long stackSize) {
    // No group and no Runnable are passed, so run() below is the only entry point. A stackSize of
    // 0 leaves the stack size to the VM.
    super(null, null, name, stackSize);
    this.target = target;
    // Set explicitly instead of inheriting the creating thread's priority.
    setPriority(Thread.NORM_PRIORITY);
  }

  /**
   * Constructor for a thread that runs with the contexts of the thread that creates it.
   *
   * @param name The thread name.
   * @param contexts The contexts set on the new thread before it runs.
   */
  public TracedThread(String name, ro.dalvetec.exml.editor.ThreadContexts contexts) {
    this(null, name, contexts);
  }

  /**
   * Constructor for a thread that runs a task with the contexts of the thread that creates it.
   *
   * @param target The task.
   * @param name The thread name.
   * @param contexts The contexts set on the new thread before it runs.
   */
  public TracedThread(RunnableTask target, String name, ro.dalvetec.exml.editor.ThreadContexts contexts) {
    this(target, name, 0);
    this.contexts = contexts;
  }

  /**
   * Safe run method wrapper.
   */
  @Override
  public final void run() {
    try {
      if (contexts != null) {
        contexts.install();
      }
      // A target takes precedence. execute() runs only when no target was given.
      if (target != null) {
        target.runTask();
      } else {
        execute();
      }
    } catch (ThreadDeath t) {
      // This might be the second or a later exception thrown by the JVM for
      // this thread.
      if (LOG.isDebugEnabled()) {
        LOG.debug(t, t);
      }
      // Rethrown so the thread stops as the VM expects, and it is not logged as fatal.
      throw t;
    } catch (Throwable e) {
      try {
        // reset exception stack trace
        if (creationTrace != null) {
          // The start() trace is appended below the failure frames. For example, 4 failure frames
          // plus 6 creation frames give 10.
          StackTraceElement[] current = e.getStackTrace();
          StackTraceElement[] initial = creationTrace.getStackTrace();
          StackTraceElement[] full = new StackTraceElement[current.length + initial.length];
          System.arraycopy(current, 0, full, 0, current.length);
          System.arraycopy(initial, 0, full, current.length, initial.length);
          e.setStackTrace(full);
        }
      } catch (Throwable e2) {
        // Just log the proper one.
        LOG.error(e2, e2);
      }
      // Not rethrown, so the thread ends normally after logging.
      LOG.fatal(e, e);
    }
  }

  /**
   * To be overwritten by sub-classes.
   */
  protected void execute() {
    //Nothing
  }

  @Override
  public synchronized void start() {
    // Captured on the calling thread, so its frames show who called start().
    creationTrace = new Exception();
    super.start();
  }

  /**
   * Handy used to dump a combined stack trace of the current thread and its
   * start trace giving more information when thread was started.
   */
  public static void dumpCombinedTrace() {
    Exception e = new Exception();
    Thread currentThread = Thread.currentThread();
    if (currentThread instanceof TracedThread) {
      Exception creationTrace = ((TracedThread) currentThread).creationTrace;
      if (creationTrace != null) {
        StackTraceElement[] current = e.getStackTrace();
        StackTraceElement[] initial = creationTrace.getStackTrace();
        StackTraceElement[] full = new StackTraceElement[current.length + initial.length];
        System.arraycopy(current, 0, full, 0, current.length);
        System.arraycopy(initial, 0, full, current.length, initial.length);
        e.setStackTrace(full);
      }
    }
    // Always prints to standard error. For a thread that is not traced, only the current trace is
    // printed.
    e.printStackTrace();
  }
}
