package ro.dalvetec.security.agent;

import java.lang.invoke.MethodHandle;

/**
 * Holder for the {@code fire}/{@code fireExit} method handles. The injected bytecode calls {@link #fire} and
 * {@link #fireExit} statically; while no handles are bound the calls do nothing.
 */
public final class SecurityHookDispatcher {
    private SecurityHookDispatcher() {
    }

    /**
     * `volatile` makes a `bind` on one thread visible to instrumented code on every thread without
     * locking. The two handles are written separately, so a reader may briefly see only one of
     * them bound.
     */
    private static volatile MethodHandle fireHandle;
    private static volatile MethodHandle fireExitHandle;
    private static volatile Object instrumentation;

    /** Stores the {@link java.lang.instrument.Instrumentation} instance, held as a plain object. */
    public static void setInstrumentation(Object inst) {
        instrumentation = inst;
    }
    /** The stored {@link java.lang.instrument.Instrumentation}, or {@code null} if none was set. */
    public static Object getInstrumentation() { return instrumentation; }

    /** Binds the live handles. */
    public static void bind(MethodHandle fire, MethodHandle fireExit) {
        fireHandle = fire;
        fireExitHandle = fireExit;
    }

    public static void fire(String className, String methodName, Object thisObject, Object[] arguments) {
        MethodHandle h = fireHandle;
        // Before `bind`, instrumented methods run with no checks at all.
        if (h == null) return;
        try {
            // `invokeExact` needs the bound handle's type to be exactly (String, String, Object,
            // Object[])void, as `SecurityHook.FIRE` has.
            h.invokeExact(className, methodName, thisObject, arguments);
        } catch (RuntimeException | Error e) {
            // Unchecked exceptions pass through unchanged, so the instrumented method sees the
            // patch's own exception. Only checked throwables are wrapped, since this method
            // declares none.
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException("SecurityHook dispatch failed for " + className + "." + methodName, t);
        }
    }

    public static void fireExit(String className, String methodName, Object thisObject, Object[] arguments,
                                Object returnValue) {
        MethodHandle h = fireExitHandle;
        if (h == null) return;
        try {
            h.invokeExact(className, methodName, thisObject, arguments, returnValue);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException("SecurityHook exit dispatch failed for " + className + "." + methodName, t);
        }
    }
}
