package ro.dalvetec.security.agent;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import ro.dalvetec.original.jre.security.SecurityManagerSingleton;
import ro.dalvetec.security.AccessController;
import ro.dalvetec.security.PolicyFile;
import ro.dalvetec.security.agent.patches.FilePatches;
import ro.dalvetec.security.agent.patches.InstrumentationPatch;
import ro.dalvetec.security.agent.patches.NetworkPatches;
import ro.dalvetec.security.agent.patches.NioPatches;
import ro.dalvetec.security.agent.patches.SystemPatches;

/**
 * Java-side entry points invoked by the injected bytecode: {@code fire} runs the enter-phase patches and
 * {@code fireExit} the exit-phase patches. Each hook walks the Java stack to recover {@link StackTraceElement}
 * instances.
 */
public class SecurityHook {
    /**
     * Maps a class name to the patch objects for its instrumented methods and constructors.
     */
    private static final Map<String, InstrumentationPatch[]> classToPatches = new ConcurrentHashMap<>();

    /** Handle to {@link #fire}. */
    public static final MethodHandle FIRE;

    /** Handle to {@link #fireExit}. */
    public static final MethodHandle FIRE_EXIT;

    static {
        // Registration fills the map before either handle is looked up, so the handles are never
        // ready while the map is empty. `fire` returns at once for any class missing from the map.
        // Each register call uses `put`, so a later registration for the same class name replaces
        // an earlier one.
        FilePatches.registerPatches(classToPatches);
        NetworkPatches.registerPatches(classToPatches);
        SystemPatches.registerPatches(classToPatches);
        NioPatches.registerPatches(classToPatches);
        // fire calls AccessController first: it is initialized now, because loading it later from
        // a class folder would read its class file through an instrumented stream and fire again.
        java.util.Objects.requireNonNull(AccessController.NO_CODE_SOURCE);
        try {
            // The `MethodType` must equal `fire`'s exact signature. The dispatcher calls the
            // handle with `invokeExact`, so any difference in parameter types fails at call time,
            // not here.
            FIRE = MethodHandles.lookup()
                    .findStatic(SecurityHook.class, "fire",
                    MethodType.methodType(void.class, String.class, String.class, Object.class, Object[].class));
        } catch (ReflectiveOperationException e) {
            // A missing method ends class initialisation. The final handle fields are then never
            // left unassigned.
            throw new ExceptionInInitializerError(e);
        }
        try {
            FIRE_EXIT = MethodHandles.lookup()
                    .findStatic(SecurityHook.class, "fireExit",
                    MethodType.methodType(void.class, String.class, String.class, Object.class, Object[].class,
                    Object.class));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Names of the classes that carry instrumentation patches.
     */
    public static Set<String> getInstrumentedClasses() {
        // Read-only view backed by the live key set, so it reflects the map's current contents.
        return Collections.unmodifiableSet(classToPatches.keySet());
    }

    /**
     * Enter-phase method names.
     */
    public static List<String> getInstrumentedMethods(String className) {
        return namedMethods(className, false);
    }

    /**
     * Exit-phase method names.
     */
    public static List<String> getExitMethods(String className) {
        return namedMethods(className, true);
    }

    /** Non-constructor patches with a non-null method name, filtered by the exit-patch flag. */
    private static List<String> namedMethods(String className, boolean onExit) {
        InstrumentationPatch[] patches = classToPatches.get(className);
        if (patches == null) {
            // `null` rather than an empty list, so callers can tell an unregistered class from a
            // class with no methods in this phase.
            return null;
        }
        List<String> names = new ArrayList<>(patches.length);
        for (InstrumentationPatch patch : patches) {
            // Constructor patches carry a `null` name and are left out here.
            // `areInstrumentedConstructors` reports them.
            if (patch.getMethodName() != null && patch.isOnExit() == onExit) {
                names.add(patch.getMethodName());
            }
        }
        return names;
    }

    /**
     * All instrumentation patches for a class (including constructor patches).
     */
    public static InstrumentationPatch[] getPatches(String className) {
        return classToPatches.get(className);
    }

    /** True iff the class registers any constructor patch ({@code getMethodName()==null}). */
    public static boolean areInstrumentedConstructors(String className) {
        InstrumentationPatch[] patches = classToPatches.get(className);
        return patches != null && Stream.of(patches).anyMatch(p -> p.getMethodName() == null);
    }

    /**
     * Fires enter-phase patches for the calling instrumented method. {@code methodName} is {@code "<init>"} for
     * constructors.
     */
    public static void fire(String className, String methodName, Object thisObject, Object[] arguments) {
        // When `tryEnterCheck` refuses, no patch runs and `exitCheck` is skipped, so every exit
        // pairs with a granted enter.
        if (!AccessController.tryEnterCheck()) {
            return;
        }
        try {
            ro.dalvetec.original.jre.security.SecurityManager sm = SecurityManagerSingleton.getSecurityManager();
            if (sm == null) {
                // With no security manager set, instrumented calls proceed without any check.
                return;
            }
            InstrumentationPatch[] patches = classToPatches.get(className);
            if (patches == null) {
                return;
            }

            // we make it lazy (only call it if necessary)
            StackTraceElement[] stack = null;
            for (InstrumentationPatch patch : patches) {
                // `requiresStackCheck` is tested before the stack is captured. A patch whose
                // sandbox check is off therefore costs no stack walk.
                if (!patch.isOnExit() && patch.matches(methodName) && patch.requiresStackCheck(thisObject, arguments)) {
                    if (stack == null) {
                        // The stack is walked at most once per call and shared by every matching
                        // patch.
                        stack = captureStack();
                    }
                    patch.invokePatch(sm, stack, thisObject, arguments);
                }
            }
        } finally {
            // Runs even when a patch throws a denial, keeping enter and exit balanced.
            AccessController.exitCheck();
        }
    }

    /**
     * Fires exit-phase patches; {@code returnValue} is {@code null} for {@code void} methods.
     */
    public static void fireExit(String className, String methodName, Object thisObject, Object[] arguments,
                                Object returnValue) {
        if (!AccessController.tryEnterCheck()) {
            return;
        }
        try {
            ro.dalvetec.original.jre.security.SecurityManager sm = SecurityManagerSingleton.getSecurityManager();
            if (sm == null) {
                return;
            }
            InstrumentationPatch[] patches = classToPatches.get(className);
            if (patches == null) {
                return;
            }

            // we make it lazy (only call it if necessary)
            StackTraceElement[] stack = null;
            for (InstrumentationPatch patch : patches) {
                // Same filtering as `fire`, but only for exit-phase patches, which also receive
                // the return value.
                if (patch.isOnExit() && patch.matches(methodName) && patch.requiresStackCheck(thisObject, arguments)) {
                    if (stack == null) {
                        stack = captureStack();
                    }
                    patch.invokePatchOnExit(sm, stack, thisObject, arguments, returnValue);
                }
            }
        } finally {
            AccessController.exitCheck();
        }
    }

    /** Initial capacity of the captured frame list. */
    private static final int INITIAL_FRAME_ESTIMATE = 32;

    /** Stack walker that keeps the declaring class of each frame. */
    private static final StackWalker STACK_WALKER = StackWalker.getInstance(
            EnumSet.of(StackWalker.Option.RETAIN_CLASS_REFERENCE), INITIAL_FRAME_ESTIMATE);

    /**
     * Walks the stack for the instrumentation hooks, building one {@link StackTraceElement} per frame with the
     * platform module name (if any). Unless the policy grants all permissions unconditionally, the code source of
     * each frame is recorded and handed to {@link AccessController}; otherwise the cached caller code sources are
     * cleared. The walk stops at the first non-privileged frame that follows a {@code doPrivileged} frame.
     */
    private static StackTraceElement[] captureStack() {
        // Evaluated once per capture, outside the walk, so the policy is queried a single time.
        final boolean needCodeSources = !PolicyFile.getPolicyFile().grantsAllPermissionUnconditionally();
        return STACK_WALKER.walk(frames -> {
            List<StackTraceElement> elements = new ArrayList<>(INITIAL_FRAME_ESTIMATE);
            Map<String, CodeSource> codeSources = needCodeSources ? new HashMap<>() : null;
            boolean sawPrivileged = false;
            Iterator<StackWalker.StackFrame> it = frames.iterator();
            while (it.hasNext()) {
                StackWalker.StackFrame frame = it.next();
                Class<?> clazz = frame.getDeclaringClass();
                String className = clazz.getName();
                String methodName = frame.getMethodName();
                // Only the module name is filled in. File name is `null` and line is -1, which
                // `StackTraceElement` treats as unavailable.
                elements.add(new StackTraceElement(null, platformModuleName(clazz), null, className, methodName,
                        null, -1));
                if (needCodeSources) {
                    // The code source is recorded before the privilege test, so the frame that
                    // ends the walk is still included.
                    AccessController.recordCodeSource(codeSources, className,
                            AccessController.resolveFrameCodeSource(clazz));
                }
                boolean privileged = AccessController.isDoPrivileged(className, methodName);
                // The walk ends at the caller of the privileged block. Take frames from the top:
                // B, then `doPrivileged`, then A, then main. A is added and recorded, then the
                // walk stops, so main is never visited. Consecutive privileged frames do not end
                // the walk.
                if (sawPrivileged && !privileged) {
                    break;
                }
                sawPrivileged |= privileged;
            }
            if (needCodeSources) {
                AccessController.setCallerCodeSources(codeSources);
            } else {
                // Cleared so that code sources from an earlier walk do not stay set for this one.
                AccessController.clearCallerCodeSources();
            }
            return elements.toArray(new StackTraceElement[0]);
        });
    }

    /** The module name of a platform-defined class, or {@code null} for other classes. */
    private static String platformModuleName(Class<?> clazz) {
        // Frames from other class loaders get a `null` module name.
        return AccessController.isPlatformDefined(clazz) ? clazz.getModule().getName() : null;
    }

}
