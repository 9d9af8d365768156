package ro.dalvetec.security.agent.patches;

import ro.dalvetec.original.jre.security.SecurityManager;
import ro.dalvetec.security.AccessControlException;

/**
 * An {@link InstrumentationPatch} whose checks run only on method exit, in
 * {@code invokePatchOnExit}; the on-entry {@code invokePatch} does nothing.
 */
public abstract class OnExitInstrumentationPatch extends InstrumentationPatch {

  /**
   * @param methodName The name of the method.
   */
  public OnExitInstrumentationPatch(String methodName) {
    super(methodName);
  }

  @Override
  public final boolean isOnExit() {
    // Final, so a subclass cannot turn the patch back into an on-entry one.
    return true;
  }

  @Override
  public final void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                Object thisObject, Object[] arguments) {
    // Checks are done on exit only.
  }

  /**
   * Redeclared abstract so every subclass must supply the exit check, which also receives the
   * method's result.
   */
  @Override
  public abstract void invokePatchOnExit(SecurityManager sm, StackTraceElement[] stack,
                                         Object thisObject, Object[] arguments, Object result)
      throws AccessControlException, RuntimeException;
}
