/*
 * Confirms thread creation. runWithThreadConfirmation pushes a message for the THREAD type around
 * an action. While such a message is active on the current thread, additionalCheckThread passes
 * the group's name and the formatted message to the current ISecurityChecker. An
 * UntrustedThreadException becomes an AccessControlException, and a message marked for denial
 * throws before the checker is asked.
 */
package ro.dalvetec.security;

import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;

public final class ThreadsSandbox {

  private ThreadsSandbox() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  private static boolean shouldAskForThread() {
    return SandboxCore.shouldAsk(SandboxCore.ConfirmInfrastructure.Type.THREAD);
  }

  public static void additionalCheckThread(final ThreadGroup group) {
    AccessController.doPrivileged((PrivilegedAction<Object>) () -> {
      if (shouldAskForThread()) {
        try {
          final String groupName = group.getName();
          SecurityChecker.getInstance().verifyThread(groupName,
            SandboxCore.getConfirmationMessage(SandboxCore.ConfirmInfrastructure.Type.THREAD, groupName));
        } catch (UntrustedThreadException ex) {
          throw new AccessControlException(ex.getMessage());
        }
      }
      return null;
    });
  }

  public static <T> T runWithThreadConfirmation(final String message, final PrivilegedExceptionAction<T> action) throws Exception {
    return SandboxCore.runWithConfirmation(SandboxCore.ConfirmInfrastructure.Type.THREAD, message, action);
  }
}
