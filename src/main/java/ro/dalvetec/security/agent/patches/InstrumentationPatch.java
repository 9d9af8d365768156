/*
 * Base type for one instrumentation check. A null method name stands for a constructor patch, and
 * a non-null one names the single method it matches. By default a patch runs in the enter phase,
 * always asks for a stack check, places no limit on the first parameter, and does nothing on exit.
 * Subclasses override these as needed and must implement `invokePatch`.
 */
package ro.dalvetec.security.agent.patches;

import ro.dalvetec.security.AccessControlException;

public abstract class InstrumentationPatch {
    private String methodName;
    public InstrumentationPatch(String methodName) {
        this.methodName = methodName;
    }

    public InstrumentationPatch() {
    }

    public abstract void invokePatch(ro.dalvetec.original.jre.security.SecurityManager sm, StackTraceElement[] stack,
                                     Object thisObject, Object[] arguments)
            throws AccessControlException, RuntimeException;

    public boolean isOnExit() {
        return false;
    }

    public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
        return true;
    }

    /**
     * The accepted types of the first parameter. {@code null} (the default) places no constraint.
     */
    public Class<?>[] getFirstParameterTypes() {
        return null;
    }

    public void invokePatchOnExit(ro.dalvetec.original.jre.security.SecurityManager sm,
                                  StackTraceElement[] stack, Object thisObject,
                                  Object[] arguments, Object returnValue) throws AccessControlException, RuntimeException {

    }

    /**
     * `"<init>"` matches only patches with a null method name. Any other name must equal the
     * stored name, so a constructor patch never matches a named method. The argument must not be
     * null, because `equals` is called on it.
     */
    public boolean matches(String instrumentedMethodName) {
        if ("<init>".equals(instrumentedMethodName)) {
            return getMethodName() == null;
         }
        return instrumentedMethodName.equals(getMethodName());
    }

    public String getMethodName() {
        return methodName;
    }
}
