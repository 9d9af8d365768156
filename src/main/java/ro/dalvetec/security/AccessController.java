package ro.dalvetec.security;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;

import ro.dalvetec.security.permission.FilePermission;
import ro.dalvetec.security.permission.Permission;
import ro.dalvetec.security.permission.Permissions;

/**
 * This class contains a set of methods used for permission verifying.
 *
 * Oxygen Security Manager has its model based on security policy file. So we can say that this class contains a 
 * subset of methods from the Native Java AccessController class but with the explicit policy implementation.
 */
public class AccessController
{
    /**
     * Method names that define or resolve a class
     */
    private static final Set<String> CLASS_DEFINITION_METHODS = Set.of(
            "loadClass",
            "findClass",
            "defineClass",
            // JDK loader internals (see JDK_LOADER_CLASSES).
            "loadClassOrNull",
            "findClassOnClassPathOrNull",
            "findClassInModuleOrNull",
            "findBootstrapClassOrNull");

    /**
     * Method names that resolve a container resource. Frames of these methods count only when
     * they belong to a container class loader (see classifyLoaderFrame).
     */
    private static final Set<String> CONTAINER_RESOURCE_METHODS = Set.of(
            "getResource",
            "getResourceAsStream",
            "getResources",
            "findResource",
            "findResources");

    /**
     * The JDK's own {@link ClassLoader} classes: only these are trusted to read the class path
     * for definition. Resolved once at initialization, see {@link #resolveJdkLoaderClasses()}.
     */
    private static final Set<Class<?>> JDK_LOADER_CLASSES = resolveJdkLoaderClasses();

    /**
     * Resolves the JDK class loader classes that are trusted to read the class path. A named
     * class absent from this JDK simply contributes nothing. Creates no class loader.
     */
    private static Set<Class<?>> resolveJdkLoaderClasses() {
        Set<Class<?>> loaders = new HashSet<>();
        loaders.add(ClassLoader.class);
        loaders.add(java.security.SecureClassLoader.class);
        loaders.add(URLClassLoader.class);
        for (String name : new String[] {
                "jdk.internal.loader.BuiltinClassLoader",
                "jdk.internal.loader.ClassLoaders$AppClassLoader",
                "jdk.internal.loader.ClassLoaders$PlatformClassLoader",
                "jdk.internal.loader.Loader"}) {
            try {
                // initialize=false and the bootstrap loader: the class is only looked up, and its
                // static initializer does not run. An absent name, or a linkage error, just leaves
                // the set smaller.
                loaders.add(Class.forName(name, false, null));
            } catch (Throwable t) { // not present on this JDK: trims the set
            }
        }
        return Collections.unmodifiableSet(loaders);
    }

    /**
     * The set of trusted container class-loader instances and the class path entries a container
     * class loader may read for definition. Both are snapshotted once, lazily, on first use.
     */
    private static final class Container {
        /**
         * The holder is initialized on first use of LOADERS or CLASS_PATH, which happens within a
         * class-definition read check, not when AccessController loads.
         */
        static final Set<ClassLoader> LOADERS = resolveContainerLoaders(
                AccessController.class.getClassLoader());
        static final ClassPath CLASS_PATH = resolveClassPath(
                AccessController.class.getClassLoader());

        static {
            // The warning is logged once, when the holder initializes.
            if (!CLASS_PATH.skipped.isEmpty()) {
                LoggerFactory.getLogger(AccessController.class.getName()).warn(
                        "These class path entries are not local files; reads of them by the "
                                + "container's class loader inside a restricted context will be "
                                + "denied: {}",
                        CLASS_PATH.skipped);
            }
        }
    }

    /**
     * Container class loaders are the strict ancestors of the given loader, that is its parent
     * chain up to (excluding) the bootstrap loader.
     *
     * @return the distinct trusted container loaders, empty if the chain cannot be resolved
     */
    static Set<ClassLoader> resolveContainerLoaders(ClassLoader sandboxLoader) {
        // The set compares loaders by identity, unaffected by any equals override in a ClassLoader
        // subclass.
        Set<ClassLoader> loaders = Collections.newSetFromMap(new IdentityHashMap<>());
        try {
            // Resolution starts at the parent, so the given loader itself is never a container
            // loader. Null yields an empty set.
            ClassLoader cl = sandboxLoader != null ? sandboxLoader.getParent() : null;
            while (cl != null) {
                loaders.add(cl);
                cl = cl.getParent();
            }
        } catch (RuntimeException ex) {
            // A loader whose getParent() throws leaves its parent chain unknown: rather than
            // trust a partial set, treat every loader as non-container.
            loaders.clear();
        }
        return Collections.unmodifiableSet(loaders);
    }

    /** The instance used for defining the class as non static. */
    private static final AccessController INSTANCE = new AccessController();

    /**
     * The location of this class's own code source, used to tell sandbox frames apart from the
     * other ones.
     */
    private static final URL SANDBOX_LOCATION = resolveSandboxLocation();

    private static URL resolveSandboxLocation() {
        try {
            ProtectionDomain pd = AccessController.class.getProtectionDomain();
            if (pd == null) {
                // No domain, no code source or a SecurityException leaves the location null.
                return null;
            }
            CodeSource cs = pd.getCodeSource();
            return cs != null ? cs.getLocation() : null;
        } catch (SecurityException ex) {
            return null;
        }
    }

    /**
     * The read grants of the class path: individual jars plus the directories (their whole
     * contents, and their {@code META-INF/services} subdirectory). Entries outside the file
     * scheme cannot be expressed as file grants and are reported in {@link #skipped}.
     */
    static final class ClassPath {
        static final ClassPath EMPTY = new ClassPath(
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList());

        private final Permissions jars;
        private final Permissions directories;
        private final Permissions services;

        /** The class path entries that could not be turned into file grants, if any. */
        final List<URL> skipped;

        ClassPath(Collection<Path> jars, Collection<Path> directories, List<URL> skipped) {
            this.jars = readOf(jars, Path::toString);
            // "-" under a directory, e.g. "/cp/classes/-", is the grant for the directory's whole
            // contents.
            this.directories = readOf(directories, d -> d.resolve("-").toString());
            this.services = readOf(directories,
                    d -> d.resolve("META-INF").resolve("services") + File.separator + "*");
            this.skipped = Collections.unmodifiableList(new ArrayList<>(skipped));
        }

        private static Permissions readOf(Collection<Path> paths, java.util.function.Function<Path, String> name) {
            Permissions perms = new Permissions();
            for (Path p : paths) {
                perms.add(new FilePermission(name.apply(p), "read"));
            }
            // The grants are frozen here, so the snapshot cannot grow after construction.
            perms.setReadOnly();
            return perms;
        }
    }

    /**
     * Resolves the class path of the given loader from its URLs. Each entry is registered by its
     * normalized absolute path and, when it exists, by its real path as well.
     */
    static ClassPath resolveClassPath(ClassLoader loader) {
        // Only a URLClassLoader exposes its entries, so any other loader yields no class path
        // grants.
        if (!(loader instanceof URLClassLoader)) {
            return ClassPath.EMPTY;
        }
        List<Path> jars = new ArrayList<>();
        List<Path> directories = new ArrayList<>();
        List<URL> skipped = new ArrayList<>();
        try {
            for (URL url : ((URLClassLoader) loader).getURLs()) {
                if (url == null) {
                    continue;
                }
                if (!"file".equalsIgnoreCase(url.getProtocol())) {
                    // not a file: URL -- not representable as a file grant
                    skipped.add(url);
                    continue;
                }
                // Directories keep a URL trailing slash; jars never do.
                List<Path> entries = url.getPath().endsWith("/") ? directories : jars;
                try {
                    // toURI decodes escapes ("file:/a%20b/x.jar" becomes "/a b/x.jar"), and
                    // normalize removes "." and ".." segments, so reads are matched against the
                    // plain path.
                    Path entry = Paths.get(url.toURI()).toAbsolutePath().normalize();
                    entries.add(entry);
                    // Both the normalized path and its real path are registered, so a read through
                    // a symbolic link or of its target matches. A missing entry is registered only
                    // by its normalized path.
                    if (Files.exists(entry)) {
                        // If toRealPath throws, the normalized path stays registered and the URL
                        // is also reported as skipped.
                        entries.add(entry.toRealPath());
                    }
                } catch (Exception ex) {
                    // A malformed file: URL entry is not representable as a grant either.
                    skipped.add(url);
                }
            }
        } catch (RuntimeException ex) {
            // A failure while listing the URLs drops everything collected so far.
            return ClassPath.EMPTY;
        }
        return new ClassPath(jars, directories, skipped);
    }

    /**
     * Whether the read permission targets the class path: a jar entry, or a non-wildcard path
     * under a directory entry that is a class file, a service file, or does not exist.
     */
    static boolean isOnClassPath(FilePermission perm, ClassPath classPath) {
        if (classPath.jars.implies(perm)) {
            return true;
        }
        String name = perm.getName();
        // A wildcard request names a whole subtree, so it is not accepted under a directory entry
        // even when the directory grant implies it. Jar entries were checked above and accept
        // whatever their grant implies.
        if (isWildcard(name) || !classPath.directories.implies(perm)) {
            return false;
        }
        // Under a class path directory only class files and service files are accepted as is;
        // any other path is accepted only if it does not exist.
        if (name.endsWith(".class")
                || classPath.services.implies(perm)) {
            // Class files and files in META-INF/services under a class path directory are accepted
            // whether or not they exist.
            return true;
        }
        try {
            // Any other path under a class path directory is accepted only if it is absent.
            // Files.notExists is false when existence cannot be determined, so an unreadable
            // status refuses the read.
            return Files.notExists(Paths.get(name));
        } catch (InvalidPathException e) {
            return false;
        }
    }

    private static boolean isWildcard(String name) {
        String path = new File(name).getPath();
        return "-".equals(path)
                || "*".equals(path)
                || path.endsWith(File.separator + "-")
                || path.endsWith(File.separator + "*");
    }

    /** Code source marking classes that are not checked against the policy (all-permission or platform-defined). */
    public static final CodeSource NO_CODE_SOURCE =  new CodeSource(null, (Certificate[]) null);

    /** Sentinel marking a class whose code source could not be resolved (results are cached too). */
    private static final CodeSource UNRESOLVED_CODE_SOURCE = new CodeSource(null, (Certificate[]) null);

    /** Stores already discovered code sources, per class loader. The class loaders are weakly referenced. */
    private static final Map<ClassLoader, Map<String, CodeSource>> codeSourceCache =
            Collections.synchronizedMap(new WeakHashMap<ClassLoader, Map<String, CodeSource>>());

    /** Live stack walker used to capture the caller's frames of the current thread. */
    private static final StackWalker LIVE_WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    /** The AllPermission class. */
    private static final AllPermission ALL_PERMISSION = new AllPermission();

    /** Stores the {@link AccessControlContext} installed for the current thread (inherited by children). */
    private static final InheritableThreadLocal<AccessControlContext> currentContext = new InheritableThreadLocal<>();

    /**
     * Installs the given context as the current one, returning the previous context.
     *
     * @param context The context to install, may be <code>null</code>.
     *
     * @return The previously installed context.
     */
    private static AccessControlContext pushContext(final AccessControlContext context) {
        final AccessControlContext previous = currentContext.get();
        if (context != null) {
            // The context is entered before it becomes current.
            context.enter();
        }
        // A null context is installed as well. doPrivileged without a context therefore lifts any
        // limited context for the action's duration, and the finally block restores the previous
        // one.
        currentContext.set(context);
        return previous;
    }

    /**
     * Restores a previously saved context, clearing the entered state of the given context.
     *
     * @param entered  The context installed by {@link #pushContext(AccessControlContext)}.
     * @param previous The context saved by {@link #pushContext(AccessControlContext)}.
     */
    private static void popContext(final AccessControlContext entered, final AccessControlContext previous) {
        if (entered != null) {
            entered.exit();
        }
        currentContext.set(previous);
    }

    /**
     * Returns the current limited {@link AccessControlContext}, if any: an entered context that
     * does not have all permissions.
     *
     * @return The current limited context, <code>null</code> if there is none.
     */
    static AccessControlContext currentLimitedContext() {
        final AccessControlContext context = currentContext.get();
        // A context that was exited, or one that grants all permissions, limits nothing. Child
        // threads inherit the context object through the InheritableThreadLocal.
        return context != null && context.isEntered() && !context.hasAllPermissions() ? context : null;
    }

    /**
     * Tells whether the current thread runs under a limited context.
     *
     * @return <code>true</code> if a limited context is in place, <code>false</code> otherwise.
     */
    public static boolean hasLimitedContext() {
        return currentLimitedContext() != null;
    }

    /**
     * Performs the specified PrivilegedAction.
     *
     * @param <T> the type of the value returned by the
     *            <code>PrivilegedAction</code>'s <code>run</code> method.
     *
     * @param action the action to be performed.
     *
     * @return the value returned by the action's <code>run</code> method.
     *
     * @exception NullPointerException if the action is <code>null</code>
     */
    public static <T> T doPrivileged(PrivilegedAction<T> action) {
        final AccessControlContext previous = pushContext(null);
        try {
            return action.run();
        } finally {
            popContext(null, previous);
        }
    }

    /**
     * Performs the specified PrivilegedExceptionAction.
     *
     * @param <T> the type of the value returned by the
     *            <code>PrivilegedExceptionAction</code>'s <code>run</code>
     *            method.
     *
     * @param action the action to be performed
     *
     * @return the value returned by the action's <code>run</code> method
     *
     * @exception PrivilegedActionException if the specified action's
     *            <code>run</code> method threw a checked exception
     *
     * @exception NullPointerException if the action is <code>null</code>
     */
    public static <T> T doPrivileged(PrivilegedExceptionAction<T> action)
            throws PrivilegedActionException {
        final AccessControlContext previous = pushContext(null);
        try {
            return action.run();
        } catch (final RuntimeException ex) {
            // Unchecked exceptions pass through unwrapped. Errors are not caught. Only checked
            // exceptions become PrivilegedActionException.
            throw ex;
        } catch (final Exception ex) {
            throw wrapException(ex);
        } finally {
            popContext(null, previous);
        }
    }

    /**
     * Performs the specified PrivilegedExceptionAction with privilege
     * enabled and restricted
     * by the specified <code>AccessControlContext</code>.
     *
     * @param <T> the type of the value returned by the
     *            <code>PrivilegedExceptionAction</code>'s <code>run</code>
     *            method.
     *
     * @param action the action to be performed.
     *
     * @param context an <i>access control context</i>
     *            representing the restriction to be applied to the
     *            privileges enabled by this method.
     *
     * @return the value returned by the action's <code>run</code> method
     *
     * @exception PrivilegedActionException if the specified action's
     *            <code>run</code> method threw a checked exception
     *
     * @exception NullPointerException if the action is <code>null</code>
     */
    public static <T> T doPrivileged(PrivilegedExceptionAction<T> action,
                                     AccessControlContext context)
            throws PrivilegedActionException {
        final AccessControlContext previous = pushContext(context);
        try {
            return action.run();
        } catch (final RuntimeException ex) {
            throw ex;
        } catch (final Exception ex) {
            throw wrapException(ex);
        } finally {
            // This runs on every exit path, so the caller's context is back in place even when the
            // action throws.
            popContext(context, previous);
        }
    }

    /**
     * Performs the specified PrivilegedAction with privilege
     * enabled and restricted
     * by the specified <code>AccessControlContext</code>.
     *
     * @param <T> the type of the value returned by the
     *            <code>PrivilegedAction</code>'s <code>run</code>
     *            method.
     *
     * @param action the action to be performed.
     *
     * @param context an <i>access control context</i>
     *            representing the restriction to be applied to the
     *            privileges enabled by this method.
     *
     * @return the value returned by the action's <code>run</code> method
     *
     * @exception NullPointerException if the action is <code>null</code>
     */
    public static <T> T doPrivileged(PrivilegedAction<T> action,
                                     AccessControlContext context) {
        final AccessControlContext previous = pushContext(context);
        try {
            return action.run();
        } finally {
            popContext(context, previous);
        }
    }

    /**
     * Checks the specified permission for the given stack trace. The permission is
     * verified against the security Policy so this method throws an exception if
     * the permission does not fulfill Policy requirements.
     *
     * If the permission is granted then the method returns normally.
     *
     * @param stack The stack trace of the caller.
     * @param perm The permission to check.
     *
     * @exception AccessControlException thrown if the permission is not fulfilled.
     */
    public static void checkPermission(final StackTraceElement[] stack, final Permission perm) throws AccessControlException {

        // Outermost entry on this thread: capture the live caller stack. Nested checks reuse
        // the captured stack and do not capture again.
        if (CALLER_CODE_SOURCES.get() == null && !IN_CHECK.get()) {
            // IN_CHECK is set before the capture and the policy lookup. Permission checks raised
            // by that work then take the else branch and do not capture again.
            IN_CHECK.set(Boolean.TRUE);
            try {
                // A grant-all policy never looks at the code sources of the stack, so the
                // capture is skipped there.
                if (!PolicyFile.getPolicyFile().grantsAllPermissionUnconditionally()) {
                    // Under a grant-all policy no capture is installed, so nested checks see none.
                    CALLER_CODE_SOURCES.set(captureLiveCodeSources());
                }
                INSTANCE.checkPermissionInternal(stack, perm);
            } finally {
                // The finally block clears both thread-local values even when the check throws. A
                // failed check leaves no capture for the next check on this thread.
                CALLER_CODE_SOURCES.remove();
                IN_CHECK.set(Boolean.FALSE);
            }
        } else {
            // A nested check uses whatever capture is installed, possibly none. In that case
            // frames are resolved by name through the context loader.
            INSTANCE.checkPermissionInternal(stack, perm);
        }
    }

    /** Guards the re-entrancy of {@link #checkPermission}. */
    private static final ThreadLocal<Boolean> IN_CHECK = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Code sources of the frames currently on the thread's live stack, keyed by class name. */
    private static final ThreadLocal<Map<String, CodeSource>> CALLER_CODE_SOURCES = new ThreadLocal<>();

    /**
     * Tries to mark the current thread as being in a permission check, preventing re-entrancy.
     * Must be followed by {@link #exitCheck()} when the check completes.
     *
     * @return <code>true</code> if the check may proceed, <code>false</code> if the thread is
     *         already in a permission check.
     */
    public static boolean tryEnterCheck() {
        if (IN_CHECK.get()) {
            return false;
        }
        IN_CHECK.set(Boolean.TRUE);
        return true;
    }

    /**
     * Leaves the permission check started with {@link #tryEnterCheck()}, also clearing the
     * caller code sources.
     */
    public static void exitCheck() {
        // Clearing the capture here also ends a map installed with setCallerCodeSources during
        // this check.
        CALLER_CODE_SOURCES.remove();
        IN_CHECK.set(Boolean.FALSE);
    }

    /**
     * Installs a live caller code sources map for the current thread, used by
     * {@link #checkPermissionInternal} ahead of the class name based resolution. Paired with
     * {@link #clearCallerCodeSources()}.
     *
     * @param codeSources The code sources of the frames currently on the stack, or <code>null</code>.
     */
    public static void setCallerCodeSources(Map<String, CodeSource> codeSources) {
        CALLER_CODE_SOURCES.set(codeSources);
    }

    /** Clears the caller code sources installed with {@link #setCallerCodeSources(Map)}. */
    public static void clearCallerCodeSources() {
        CALLER_CODE_SOURCES.remove();
    }

    /**
     * Returns the <code>CodeSource</code> of the given class, resolved through the class loader
     * resource of the class. It uses a cache for already processed requests.
     *
     * @param className The name of the class.
     * @param contextCl The class loader used to find the class resource.
     *
     * @return The <code>CodeSource</code> of the class, or <code>null</code> if it cannot be resolved.
     */
    public static CodeSource getCodeSource(final String className, final ClassLoader contextCl) {
        // Cache is isolated by classloader.
        final Map<String, CodeSource> classToCodeSource = codeSourceCache.computeIfAbsent(contextCl, cl -> new ConcurrentHashMap<>());

        // A null contextCl is a valid WeakHashMap key. getResource on it then throws, which ends
        // as an unresolved entry.
        final CodeSource cached = classToCodeSource.get(className);
        if (cached != null) {
            // The sentinel is returned to callers as null.
            return cached == UNRESOLVED_CODE_SOURCE ? null : cached;
        }

        CodeSource resolved = null;
        try {
            // Nested class names keep their '$': "a.B$C" becomes "a/B$C.class".
            final String classResource = className.replace('.', '/') + ".class";
            final URL resourceUrl = contextCl.getResource(classResource);
            if (resourceUrl != null) {
                final String urlString = resourceUrl.toString();
                URL locationUrl = null;
                final String jarPrefix = "jar:";
                if (urlString.startsWith(jarPrefix)) {
                    // Class lives in a jar: code source is the jar URL (inner entry stripped).
                    final int separator = urlString.indexOf("!");
                    // "jar:file:/a/b.jar!/x/Y.class" gives "file:/a/b.jar". Without a "!" the
                    // substring throws, and the class is cached as unresolved.
                    locationUrl = new URL(urlString.substring(jarPrefix.length(), separator));
                } else if (urlString.startsWith("file:")) {
                    // Class lives in a directory on the classpath: code source is this directory.
                    final String basePath = urlString.substring(0, urlString.length() - classResource.length());
                    // "file:/cp/x/Y.class" minus "x/Y.class" leaves "file:/cp/". Other URL schemes
                    // leave the location null, so the class is unresolved.
                    locationUrl = new URL(basePath);
                }
                if (locationUrl != null) {
                    resolved = new CodeSource(locationUrl, (Certificate[]) null);
                }
            }
        } catch (final Exception e) {
            // Cannot resolve a code source: leave unresolved.
        }
        // The unresolved result is stored as the sentinel because ConcurrentHashMap rejects null
        // values. putIfAbsent keeps the first result when two threads resolve the same name at
        // once, and later callers get that stored value.
        final CodeSource previous = classToCodeSource.putIfAbsent(className, resolved != null ? resolved : UNRESOLVED_CODE_SOURCE);
        if (previous != null) {
            return previous == UNRESOLVED_CODE_SOURCE ? null : previous;
        }
        return resolved;
    }

    /**
     * Captures the code source of every frame of the current thread live stack.
     *
     * @return A map of class name to code source. A <code>null</code> value means that the code
     *         source is unresolved or that different code sources were found for the same class name.
     */
    static Map<String, CodeSource> captureLiveCodeSources() {
        final Map<String, CodeSource> map = new HashMap<>();
        // The walk includes the frames of this class itself. Those map to the sandbox location, or
        // to NO_CODE_SOURCE if their domain grants everything.
        LIVE_WALKER.forEach(frame -> {
            final Class<?> clazz = frame.getDeclaringClass();
            recordCodeSource(map, clazz.getName(), resolveFrameCodeSource(clazz));
        });
        return map;
    }

    /**
     * Per-class cache for {@link #resolveFrameCodeSource}: the resolution only depends on the
     * class. Unresolved code sources are stored as a sentinel.
     */
    private static final ClassValue<CodeSource> FRAME_CODE_SOURCE =
            new ClassValue<CodeSource>() {
                @Override
                protected CodeSource computeValue(Class<?> clazz) {
                    CodeSource resolved = resolveFrameCodeSourceUncached(clazz);
                    // An unresolved class is memoized as the sentinel, and resolveFrameCodeSource
                    // maps it back to null.
                    return resolved != null ? resolved : UNRESOLVED_CODE_SOURCE;
                }
            };

    /**
     * Resolves the code source of a live stack frame class, memoized per class:
     * <ul>
     *   <li>an all-permission domain is reported as {@link #NO_CODE_SOURCE};</li>
     *   <li>a platform-defined class is reported as {@link #NO_CODE_SOURCE} as well;</li>
     *   <li>anything else uses the protection domain's own code source, falling back to the classpath
     *       resolution for classes carrying none.</li>
     * </ul>
     *
     * @param clazz The declaring class of a live stack frame.
     *
     * @return The resolved code source, <code>null</code> if it cannot be determined, or
     *         {@link #NO_CODE_SOURCE} for all-permission and platform-defined classes.
     */
    public static CodeSource resolveFrameCodeSource(Class<?> clazz) {
        CodeSource cached = FRAME_CODE_SOURCE.get(clazz);
        return cached == UNRESOLVED_CODE_SOURCE ? null : cached;
    }

    private static CodeSource resolveFrameCodeSourceUncached(Class<?> clazz) {
        ProtectionDomain pd = clazz.getProtectionDomain();
        // A domain implying AllPermission is answered before the loader is looked at, whatever
        // loader defined the class.
        if (grantsAllPermission(pd)) {
            return NO_CODE_SOURCE;
        }
        if (isPlatformDefined(clazz)) {
            return NO_CODE_SOURCE; // trusted: platform-defined code
        }
        CodeSource cs = pd != null ? pd.getCodeSource() : null;
        if (cs == null) {
            // The fallback uses the class's own loader. That loader is never null here, because
            // bootstrap classes returned above as platform-defined.
            cs = getCodeSource(clazz.getName(), clazz.getClassLoader());
        }
        return cs;
    }

    /**
     * Tells whether the permissions of the given domain imply {@link AllPermission}. Any error
     * while reading them counts as <code>false</code>.
     */
    public static boolean grantsAllPermission(ProtectionDomain pd) {
        if (pd == null) {
            return false;
        }
        try {
            PermissionCollection perms = pd.getPermissions();
            return perms != null && perms.implies(ALL_PERMISSION);
        } catch (Throwable t) {
            // Any failure while reading the domain's permissions, Errors included, counts as not
            // granting everything.
            return false;
        }
    }

    /**
     * Tells whether the class is loaded by a platform-defined classloader (null or the platform one).
     */
    public static boolean isPlatformDefined(Class<?> clazz) {
        ClassLoader cl = clazz.getClassLoader();
        return cl == null || cl == ClassLoader.getPlatformClassLoader();
    }

    /**
     * Records a new found code source in the map. If there is another code source for the same
     * {@code className} the map value will be replace with a {@code null} in order to mark that the
     * code source is ambiguous (see {@link #captureLiveCodeSources()}).
     *
     * @param codeSources The map where to record the code source.
     * @param name        The name of the frame class.
     * @param cs          The resolved code source (possibly {@code null}, see {@link #getCodeSource}).
     */
    public static void recordCodeSource(final Map<String, CodeSource> codeSources, final String name,
            final CodeSource cs) {
        // A null recorded for a name is sticky. Any later frame of that name that is not also null
        // rewrites null, so an ambiguous name never becomes resolved again. For example, "a.B"
        // from /x.jar and then from /y.jar gives null.
        if (!codeSources.containsKey(name)) {
            codeSources.put(name, cs);
        } else if (!isSameCodeSource(codeSources.get(name), cs)) {
            // same class name loaded from different code sources: ambiguous frame class.
            codeSources.put(name, null);
        }
    }

    /**
     * Tells whether two code sources denote the same location. A {@code null} code source
     * equals only another {@code null}.
     */
    private static boolean isSameCodeSource(CodeSource a, CodeSource b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        final URL la = a.getLocation();
        final URL lb = b.getLocation();
        // The locations are compared as external-form strings, not with URL.equals, which may
        // resolve host names. Certificates are not compared.
        return Objects.equals(la == null ? null : la.toExternalForm(),
                lb == null ? null : lb.toExternalForm());
    }

    /**
     * Checks if the given method is one of the doPrivileged methods from either
     * the {@link AccessController} or {@link java.security.AccessController} classes.
     *
     * @param className  the name of the class for which the check will be performed.
     * @param methodName the name of the method.
     *
     * @return <code>true</code> if give class name and method indicates a doPrivileged method.
     */
    public static boolean isDoPrivileged(String className, String methodName) {
        // Any method of these two classes whose name starts with "doPrivileged" counts, e.g.
        // doPrivilegedWithCombiner.
        return methodName != null &&
                methodName.startsWith("doPrivileged") &&
                ((AccessController.class.getName().equals(className)) ||
                 ("java.security.AccessController".equals(className)));
    }

    /**
     * Whether the frame is the static initializer of a class in a Java platform module.
     */
    private static boolean isPlatformClassInit(StackTraceElement frame) {
        // Frames outside a named module have a null module name and never match.
        return "<clinit>".equals(frame.getMethodName())
                && hasJavaPlatformName(frame.getModuleName());
    }

    /**
     * Whether the permission is a <b>read</b> done on behalf of a class loader: walks the live
     * stack (see {@link #isClassDefinitionRead(Iterator, FilePermission, Set, ClassPath)}) with
     * the container loaders and class path.
     */
    private static boolean isClassDefinitionRead(Permission perm) {
        if (perm instanceof FilePermission && "read".equals(perm.getActions())) {
            final FilePermission read = (FilePermission) perm;
            return LIVE_WALKER.walk(
                    frames -> isClassDefinitionRead(frames.iterator(), read,
                            Container.LOADERS, Container.CLASS_PATH));
        }
        return false;
    }

    /**
     * The frame walk of {@link #isClassDefinitionRead(Permission)} over its inputs. A JDK loader
     * frame accepts the read, a container loader frame accepts it only if it targets the class
     * path. Platform, container and sandbox frames are skipped; any other frame denies.
     */
    static boolean isClassDefinitionRead(Iterator<StackWalker.StackFrame> frames, FilePermission read,
            Set<ClassLoader> containerLoaders, ClassPath classPath) {
        // Frames run from the most recent call downward, and the first loader frame decides.
        // Platform, container and sandbox frames above it are passed over. Any other frame met
        // before a loader frame refuses the read.
        while (frames.hasNext()) {
            StackWalker.StackFrame frame = frames.next();
            Class<?> clazz = frame.getDeclaringClass();
            switch (classifyLoaderFrame(
                    clazz, frame.getMethodName(), containerLoaders)) {
            case JDK:
                // A JDK class-definition frame accepts the read whatever file it names. Only
                // container loader frames are limited to the class path.
                return true;
            case CONTAINER:
                return isOnClassPath(read, classPath);
            default:
                // This is reached only for NONE frames. JDK loader classes are also
                // platform-defined, but they were accepted by the switch before this skip.
                if (isPlatformDefined(clazz) || isContainerDefined(clazz, containerLoaders)) {
                    continue;
                }
                ProtectionDomain pd = clazz.getProtectionDomain();
                if (pd != null && isSandbox(pd.getCodeSource())) {
                    continue;
                }
                return false;
            }
        }
        // A walk that meets no loader frame treats the read as an ordinary one.
        return false;
    }

    /** How a frame relates to the class-definition read scope. */
    enum LoaderFrame { NONE, JDK, CONTAINER }

    /**
     * Classifies a frame: a class-definition method of a JDK loader class is {@code JDK}; a
     * class-definition or resource method of a class loader class defined by a container loader
     * is {@code CONTAINER}; anything else is {@code NONE}.
     */
    static LoaderFrame classifyLoaderFrame(Class<?> clazz, String methodName,
            Set<ClassLoader> containerLoaders) {
        // JDK loader classes count only for definition methods. A resource method of a JDK loader
        // yields NONE and is then skipped as a platform frame by the walk.
        boolean classDefinition = CLASS_DEFINITION_METHODS.contains(methodName);
        if (classDefinition && JDK_LOADER_CLASSES.contains(clazz)) {
            return LoaderFrame.JDK;
        }
        // A container frame must be both a ClassLoader subclass and defined by one of the
        // container loaders. A method name alone is not enough.
        if (!classDefinition && !CONTAINER_RESOURCE_METHODS.contains(methodName)) {
            return LoaderFrame.NONE;
        }
        // Only class loader classes defined by the container loaders reach the container scope.
        return ClassLoader.class.isAssignableFrom(clazz) && isContainerDefined(clazz, containerLoaders)
                ? LoaderFrame.CONTAINER : LoaderFrame.NONE;
    }

    /** Whether the class is defined by one of the container class loaders. */
    static boolean isContainerDefined(Class<?> clazz, Set<ClassLoader> containerLoaders) {
        ClassLoader cl = clazz.getClassLoader();
        // Bootstrap-defined classes (null loader) are never container-defined.
        return cl != null && containerLoaders.contains(cl);
    }

    /**
     * Whether a frame class that has no code source is trusted: it must not come from the live
     * stack capture and its name must be in a Java platform namespace.
     */
    private static boolean isTrustedNullSourceFrame(Map<String, CodeSource> stackLiveCs, String className) {
        // In the live capture, platform-defined classes already map to NO_CODE_SOURCE. A captured
        // class under a java. or jdk.internal. name that maps to null therefore comes from some
        // other loader, and its name earns it nothing. Only names absent from the capture are
        // judged by their prefix.
        return !isOnStack(stackLiveCs, className) && hasJavaPlatformName(className);
    }

    /**
     * The index of the first frame that is not a doPrivileged frame.
     * @param index The index where to start looking.
     * @param stack The stack trace.
     */
    private static int getFirstNonPrivilegedFrame(int index, StackTraceElement[] stack) {
        int i = index;
        // The result can equal stack.length when every remaining frame is a doPrivileged frame.
        while (i < stack.length && isDoPrivileged(stack[i].getClassName(), stack[i].getMethodName())) {
            i++;
        }
        return i;
    }

    /**
     * Tells whether the name starts with a Java platform namespace ({@code java.} or {@code jdk.internal.}).
     */
    private static boolean hasJavaPlatformName(String name) {
        return name != null && (name.startsWith("java.") || name.startsWith("jdk.internal."));
    }

    /**
     * Tells whether the code source has the location of this class's own code source. The check
     * is by URL only.
     */
    private static boolean isSandbox(CodeSource cs) {
        // Without a resolvable own location, no frame is ever skipped as sandbox code.
        if (cs == null || SANDBOX_LOCATION == null) {
            return false;
        }
        URL location = cs.getLocation();
        return location != null && SANDBOX_LOCATION.toExternalForm().equals(location.toExternalForm());
    }

    /**
     * Checks the permission against the current limited context, if any.
     *
     * @param perm       The permission to check.
     * @throws AccessControlException If the permission is not granted by the context.
     */
    private static void checkContext(Permission perm) throws AccessControlException {
        AccessControlContext ctx = currentLimitedContext();
        if (ctx == null || ctx.implies(perm)) {
            return;
        }
        throw new AccessControlException("The permission: " + perm + " was rejected by Oxygen Security Manager.");
    }

    /**
     * Checks the specified permission for the given stack trace, either under a grant-all policy
     * or against the codebase policy. A <code>null</code> permission is always granted.
     *
     * @param stack The stack trace of the caller.
     * @param perm The permission to check.
     *
     * @exception AccessControlException thrown if the permission is not fulfilled.
     */
    void checkPermissionInternal(final StackTraceElement[] stack, final Permission perm) throws AccessControlException {
        // A null permission is granted without consulting the policy or the context.
        if (perm == null) {
            return;
        }
        if (PolicyFile.getPolicyFile().grantsAllPermissionUnconditionally()) {
            // The policy grants all permission, but the limited context still applies.
            checkUnderGrantAllPolicy(stack, perm);
        } else {
            checkAgainstCodebasePolicy(stack, perm);
        }
    }

    /**
     * Check against a policy granting all permission: only the request-limited context is
     * verified.
     *
     * @param stack The stack trace of the caller.
     * @param perm  The permission to check.
     *
     * @throws AccessControlException Thrown if the permission is not fulfilled.
     */
    private void checkUnderGrantAllPolicy(final StackTraceElement[] stack, final Permission perm)
            throws AccessControlException {
        // Under a limited context, class path reads during class definition are allowed
        // (see isClassDefinitionRead).
        if (hasLimitedContext() && isClassDefinitionRead(perm)) {
            // The frame walk runs only under a limited context. Without one, checkContext accepts
            // everything anyway.
            return;
        }
        for (StackTraceElement frame : stack) {
            if (isPlatformClassInit(frame)) {
                return; // JDK <clinit> frames are trusted (see isPlatformClassInit)
            }
            if (isDoPrivileged(frame.getClassName(), frame.getMethodName())) {
                // Frames after the first doPrivileged frame are not scanned for a platform
                // <clinit>.
                break;
            }
        }
        checkContext(perm);
    }

    /**
     * Check the permission against the codebase policy.
     *
     * @param stack The stack trace of the caller.
     * @param perm  The permission to check.
     *
     * @throws AccessControlException Thrown if the permission is not fulfilled.
     */
    private void checkAgainstCodebasePolicy(final StackTraceElement[] stack, final Permission perm)
            throws AccessControlException {
        // The live stack capture, if any.
        final Map<String, CodeSource> stackLiveCs = CALLER_CODE_SOURCES.get();
        final Set<String> visited = new HashSet<>();
        final ClassLoader contextCl = Thread.currentThread().getContextClassLoader();

        // Class path reads during class definition are allowed (see isClassDefinitionRead).
        if (isClassDefinitionRead(perm)) {
            // An accepted class-definition read returns before the stack walk and before the
            // limited context is consulted.
            return;
        }

        for (int i = 0; i < stack.length; i++) {
            final StackTraceElement frame = stack[i];
            // JDK <clinit> frames are trusted (see isPlatformClassInit).
            if (isPlatformClassInit(frame)) {
                // A platform <clinit> frame ends the check at once: later frames and the limited
                // context are not consulted.
                return;
            }
            if (isDoPrivileged(frame.getClassName(), frame.getMethodName())) {
                // Consecutive doPrivileged frames are skipped, and the first frame after them is
                // taken as the caller that decides. Deeper frames are not examined.
                final int callerIndex = getFirstNonPrivilegedFrame(i, stack);
                if (callerIndex >= stack.length) {
                    // No caller below the doPrivileged frames.
                    checkContext(perm);
                    return;
                }

                final String callerName = stack[callerIndex].getClassName();
                final CodeSource callerCs = getFrameCodeSource(stackLiveCs, contextCl, callerName);

                // NO_CODE_SOURCE and UNRESOLVED_CODE_SOURCE are built alike, so they are told
                // apart only by identity (==). Every comparison against them must stay by
                // reference.
                if (callerCs == NO_CODE_SOURCE) {
                    // Trusted caller: only the limited context applies.
                    checkContext(perm);
                    return;
                }

                if (callerCs == null) {
                    if (isTrustedNullSourceFrame(stackLiveCs, callerName)) {
                        checkContext(perm);
                        return;
                    }
                    // Unresolved caller: check the no-code-sources permission.
                    if (!implies(NO_CODE_SOURCE, perm)) {
                        // An unresolved caller is judged by the policy entry for NO_CODE_SOURCE.
                        throw new AccessControlException("Denied " + perm + " for untrusted doPrivileged caller " + callerName + " (no code source)");
                    }
                    checkContext(perm);
                    return;
                }

                // A sandbox or granted caller is still subject to the limited context.
                if (isSandbox(callerCs) || implies(callerCs, perm)) {
                    // A sandbox caller passes without a policy lookup, and a granted caller passes
                    // too. Both still go through the limited context.
                    checkContext(perm);
                    return;
                }
                throw new AccessControlException("Denied " + perm + " for " + stack[callerIndex].getClassName());
            }

            final String className = frame.getClassName();
            final CodeSource cs = getFrameCodeSource(stackLiveCs, contextCl, className);
            if (cs == NO_CODE_SOURCE) {
                // Trusted frame.
                continue;
            }
            if (cs == null) {
                // Frames without a code source are denied unless they are trusted platform frames
                // or the no-code-sources permission is granted.
                if (!isTrustedNullSourceFrame(stackLiveCs, className)) {
                    // A frame with no code source passes if it is a platform-named frame outside
                    // the capture, or if the policy grants the permission to NO_CODE_SOURCE.
                    // Either way the loop goes on with the next frame.
                    if (!implies(NO_CODE_SOURCE, perm)) {
                        throw new AccessControlException("Denied " + perm + " for " + className
                                + " (no code source)");
                    }
                }
                continue;
            }
            // The sandbox's own code is not checked against the policy.
            if (isSandbox(cs)) {
                continue;
            }

            // Checks the permission against the policy, once per code source location.
            final String loc = cs.getLocation() == null ? "" : cs.getLocation().toExternalForm();
            // A location is checked once per call. Forty frames from one jar cost one policy
            // lookup. A location-less code source is keyed as "".
            if (visited.add(loc)) {
                if (!implies(cs, perm)) {
                    throw new AccessControlException("Denied " + perm + " for " + className);
                }
            }
        }

        // Every frame passed, so only the limited context remains.
        checkContext(perm);
    }

    /**
     * Returns the code source for a frame class, using the live stack capture when the class
     * belongs to it, the classloader resolution otherwise.
     */
    private CodeSource getFrameCodeSource(final Map<String, CodeSource> stackCodeSources,
            final ClassLoader contextCl, final String className) {
        // Membership is tested by key, so a class the live capture mapped to null (unresolved or
        // ambiguous) stays null here. It does not fall back to a lookup by name through the
        // context loader, which could find a different class of the same name.
        return isOnStack(stackCodeSources, className)
                ? stackCodeSources.get(className) : getCodeSource(className, contextCl);
    }

    /** Whether the class name belongs to the live stack capture (key-set: null values are code source markers). */
    private static boolean isOnStack(final Map<String, CodeSource> liveCodeSources, final String className) {
        // containsKey is used, not get() != null, because a null value is a recorded answer:
        // "unresolved or ambiguous". It is not an absence.
        return liveCodeSources != null && liveCodeSources.containsKey(className);
    }

    /** Implies method that hides the policy internal access. */
    protected boolean implies(final CodeSource codeSource, final Permission permission) {
        // Subclasses can replace the policy lookup here.
        return PolicyFile.getPolicyFile().implies(codeSource, permission);
    }

    /** Wraps a checked exception into a {@link PrivilegedActionException}. */
    private static PrivilegedActionException wrapException(final Exception e) {
        return new PrivilegedActionException(e);
    }
}
