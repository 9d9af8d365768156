package ro.dalvetec.security;

import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;

/**
 * Manages file-related operations.
 */
public final class FilesSandbox {

  /** Disallow instantiation of this class. */
  private FilesSandbox() {
    // Only static members; construction always fails, even through reflection.
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  /**
   * Package private method which determines query mode for writes.
   *
   * @return True if interactive mode is set, false if the mode is not set.
   */
  static boolean shouldAskForWrite() {
    return SandboxCore.shouldAsk(SandboxCore.ConfirmInfrastructure.Type.WRITE);
  }

  /**
   * Internal method that handles additional write checks.
   *
   * @param file The name of the file being written to.
   */
  public static void additionalCheckWrite(final String file) {
    // Ask for write confirmation only when the write query mode is set
    AccessController.doPrivileged((PrivilegedAction<Object>) () -> {
      // Without write query mode, the write passes with no confirmation.
      if (shouldAskForWrite()) {
        try {
          SecurityChecker.getInstance().verifyFile(
              file,
              SandboxCore.getConfirmationMessage(SandboxCore.ConfirmInfrastructure.Type.WRITE, file));
        } catch (UntrustedFileException ex) {
          // Converts the checked exception into one that can leave the PrivilegedAction lambda.
          throw new AccessControlException(ex.getMessage());
        }
      }
      return null;
    });
  }

  /**
   * Runs an action with write confirmation enabled.
   *
   * @param message The message asking for confirmation.
   * @param action The action to run with confirmation.
   *
   * @return The value produced by the privileged action.
   * @throws Exception If executing action throws.
   */
  public static <T> T runWithWriteConfirmation(String message, PrivilegedExceptionAction<T> action) throws Exception {
    // Write confirmation is active only for the duration of the action.
    return SandboxCore.runWithConfirmation(SandboxCore.ConfirmInfrastructure.Type.WRITE, message, action);
  }
}
