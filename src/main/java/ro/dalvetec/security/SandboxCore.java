/*
 * Keeps a separate stack of confirmation messages for each operation type on each thread, so code
 * that does a sensitive operation deep inside a call can learn whether a caller asked for
 * confirmation, and with which text. runWithConfirmation pushes a message, runs the action and
 * pops the message in a finally block, so nested calls see the innermost message and the outer one
 * comes back afterwards. A new thread starts with copies of its parent's stacks.
 * getConfirmationMessage formats the current message with the operation's parameter and turns a
 * message marked for denial into an AccessControlException.
 */
package ro.dalvetec.security;

import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.text.MessageFormat;
import java.util.Deque;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.Map;

final class SandboxCore {

  private SandboxCore() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  static final class ConfirmInfrastructure {

    enum Type {
      CONNECT, WRITE, THREAD
    }

    /**
     * Each thread gets its own map. childValue copies the parent's stacks when a thread is
     * created, so later pushes on either thread stay separate.
     */
    private final InheritableThreadLocal<Map<Type, Deque<String>>> stacks = new InheritableThreadLocal<Map<Type, Deque<String>>>() {
      @Override
      protected Map<Type, Deque<String>> initialValue() {
        return newStacks(null);
      }

      @Override
      protected Map<Type, Deque<String>> childValue(final Map<Type, Deque<String>> parentValue) {
        return newStacks(parentValue);
      }
    };

    private ConfirmInfrastructure() {}

    private static Map<Type, Deque<String>> newStacks(final Map<Type, Deque<String>> parent) {
      final Map<Type, Deque<String>> copy = new EnumMap<>(Type.class);
      for (final Type type : Type.values()) {
        final Deque<String> parentStack = parent == null ? null : parent.get(type);
        copy.put(type, parentStack == null ? new LinkedList<>() : new LinkedList<>(parentStack));
      }
      return copy;
    }

    /**
     * A stack whose top entry is null, whether it is empty or holds a pushed null message, means
     * no confirmation is requested.
     */
    private boolean shouldAsk(final Type opType) {
      return stacks.get().get(opType).peek() != null;
    }

    private String getMessage(final Type opType) {
      return stacks.get().get(opType).peek();
    }

    private String getConfirmationMessage(final Type opType, final String param) {
      String message = getMessage(opType);
      if (message == null) {
        message = "The application tried to connect to {0}.";
      }
      // Both format arguments get the parameter, so message "Write {0}?" with parameter "a.txt"
      // gives "Write a.txt?". If MessageFormat rejects the pattern, the parameter is appended
      // after a space instead.
      if (message.indexOf('{') >= 0) {
        try {
          message = MessageFormat.format(message, param, param);
        } catch (final IllegalArgumentException ex) {
          message = message + " " + param;
        }
      }

      // A message wrapped in "<<" and ">>" denies the operation outright.
      final String startMarker = "<<";
      final String endMarker = ">>";
      if (message != null && message.startsWith(startMarker)) {
        final int start = startMarker.length();
        // For "<<Not allowed>>" the cause is "Not allowed". Without the closing marker, everything
        // after "<<" is used.
        final int end = message.endsWith(endMarker) ? message.lastIndexOf(endMarker) : message.length();
        final String cause = message.substring(start, end);
        throw new AccessControlException(cause);
      }
      return message;
    }

    private void push(final Type opType, final String message) {
      stacks.get().get(opType).push(message);
    }

    private void pop(final Type opType) {
      final Deque<String> stack = stacks.get().get(opType);
      if (!stack.isEmpty()) {
        stack.pop();
      }
    }
  }

  private static final ConfirmInfrastructure CONFIRM_INFRASTRUCTURE = new ConfirmInfrastructure();


  static boolean shouldAsk(final ConfirmInfrastructure.Type opType) {
    return CONFIRM_INFRASTRUCTURE.shouldAsk(opType);
  }

  static String getMessage(final ConfirmInfrastructure.Type opType) {
    return CONFIRM_INFRASTRUCTURE.getMessage(opType);
  }

  static String getConfirmationMessage(final ConfirmInfrastructure.Type opType, final String param) {
    return CONFIRM_INFRASTRUCTURE.getConfirmationMessage(opType, param);
  }

  /**
   * The push comes before the try, so the finally pops exactly what was pushed, even when the
   * action throws.
   */
  static <T> T runWithConfirmation(final ConfirmInfrastructure.Type type, final String message, final PrivilegedAction<T> action) {
    CONFIRM_INFRASTRUCTURE.push(type, message);
    try {
      return action.run();
    } finally {
      CONFIRM_INFRASTRUCTURE.pop(type);
    }
  }

  static <T> T runWithConfirmation(final ConfirmInfrastructure.Type type, final String message, final PrivilegedExceptionAction<T> action) throws Exception {
    CONFIRM_INFRASTRUCTURE.push(type, message);
    try {
      return action.run();
    } finally {
      CONFIRM_INFRASTRUCTURE.pop(type);
    }
  }
}
