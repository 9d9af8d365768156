/*
 * Weaves advice into the classes and methods that SecurityHook registers, so calls to them reach
 * the security hooks through SecurityHookDispatcher, on entry or, for exit patches, on return.
 * install takes the Instrumentation captured at startup, or self-attaches when a system property
 * allows it. It binds SecurityHook.FIRE and FIRE_EXIT into the bootstrap-loaded dispatcher,
 * registers a retransforming transformer for the exact registered class names and retransforms
 * classes it has not reached yet. It then warns about classes or methods this JRE lacks. uninstall
 * unbinds the dispatcher and removes the transformer, and the installed flag turns a repeated call
 * into a printed message.
 */
package ro.dalvetec.security.agent;

import java.lang.instrument.Instrumentation;
import java.lang.invoke.MethodHandle;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.agent.builder.ResettableClassFileTransformer;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.implementation.bytecode.assign.Assigner;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.security.JavaVersionSupport;
import ro.dalvetec.security.SandboxSystemProperties;
import ro.dalvetec.security.agent.patches.InstrumentationPatch;
import ro.dalvetec.security.agent.patches.PlatformTargets;

public final class SecurityAgent {

  private static final Logger logger = LoggerFactory.getLogger(SecurityAgent.class.getName());

  /**
   * Volatile so that a check on another thread sees the state set by install and uninstall.
   */
  private static volatile boolean installed = false;

  private static volatile Instrumentation instrumentation;

  /**
   * Kept so that uninstall can remove the transformer that install registered.
   */
  private static ResettableClassFileTransformer classFileTransformer = null;

  private SecurityAgent()
  {}


  /**
   * Prefers the Instrumentation that premain stored in the dispatcher. Only without it does
   * selfAttach run, and its IllegalStateException reaches the caller.
   */
  public static void install() {
    if (installed) {
      System.err.println("A security agent is already installed.");
      return;
    }
    final Instrumentation captured = capturedInstrumentation();
    final Instrumentation inst = captured != null ? captured : selfAttach();
    System.out.println("Agent instrumentation source: "
        + (captured != null ? "premain (-javaagent)" : "self-attach"));
    install(inst);
  }

  private static Instrumentation selfAttach() {
    // Boolean.getBoolean is true only when the property's value equals "true", ignoring case, so
    // an unset property refuses the attach.
    if (!Boolean.getBoolean(SandboxSystemProperties.COM_VALTEVIK_ALLOW_SELF_ATTACH)) {
      throw new IllegalStateException("The Oxygen sandbox needs an instrumentation handle, which "
          + "the JVM gives only to an agent loaded at startup. Start the JVM with "
          + "\"-javaagent:oxygen-sandbox.jar\", or set \"-D"
          + SandboxSystemProperties.COM_VALTEVIK_ALLOW_SELF_ATTACH
          + "=true\" to let the agent attach to itself instead \u2014 which opens the JVM's attach "
          + "socket for the life of the process.");
    }
    try {
      return ByteBuddyAgent.install();
    } catch (RuntimeException e) {
      throw new IllegalStateException("The Oxygen sandbox could not attach to this JVM. Start it "
          + "with \"-javaagent:oxygen-sandbox.jar\", or allow dynamic agent loading with "
          + "\"-XX:+EnableDynamicAgentLoading\".", e);
    }
  }

  public static boolean isInstalled() {
    return installed;
  }


  /**
   * Looks up the dispatcher through the bootstrap loader without initializing it.
   * ClassNotFoundException means premain never published it, so null is returned without a
   * message.
   */
  public static Instrumentation capturedInstrumentation() {
    try {
      final Class<?> dispatcher = Class.forName(SecurityHookDispatcher.class.getName(), false, null);
      return (Instrumentation) dispatcher.getMethod("getInstrumentation").invoke(null);
    } catch (ClassNotFoundException premainNeverRan) {
      return null;
    } catch (Exception e) {
      System.err.println("Failed to read the captured startup instrumentation; a self-attach is "
          + "needed instead, which requires " + SandboxSystemProperties.COM_VALTEVIK_ALLOW_SELF_ATTACH
          + ". " + e);
      return null;
    }
  }

  private static void install(final Instrumentation inst) {
    if (installed) {
      System.err.println("A security agent is already installed.");
      return;
    }

    // The dispatcher is bound before any class is transformed, so woven advice calls through
    // handles that are already set. A failure here throws before the flag or the transformer
    // changes.
    installBootstrapDispatcher(inst);
    instrumentation = inst;

    final Advice securityAdvice = Advice.to(SecurityAdvice.class);
    final Advice securityExitAdvice = Advice.to(SecurityExitAdvice.class);
    // namedOneOf matches only these exact names, so a subclass of a registered class is woven only
    // if it is registered itself.
    final Set<String> originalClasses = new HashSet<>(SecurityHook.getInstrumentedClasses());
    final String[] exactNames = originalClasses.toArray(new String[0]);
    final ElementMatcher.Junction<TypeDescription> exactTypeMatcher = ElementMatchers.namedOneOf(exactNames);
    // A concurrent set, because the transformer runs on whichever thread loads or retransforms a
    // class. It records the woven types so the explicit retransform step can skip them.
    final Set<String> transformedTypes = ConcurrentHashMap.newKeySet();
    final AgentBuilder.Transformer transformer = (builder, type, cl, module, pd) -> {
      final String typeName = type.getTypeName();
      DynamicType.Builder<?> cb = builder;

      // Constructor advice is limited to constructors whose first parameter matches the merged
      // filter of the type's constructor patches. A null filter leaves every constructor advised.
      final boolean ctors = SecurityHook.areInstrumentedConstructors(typeName);
      if (ctors) {
        cb = cb.visit(securityAdvice.on(narrow(ElementMatchers.isConstructor(),
          constructorParameterFilter(typeName))));
      }
      for (final Map.Entry<String, Class<?>[]> target : instrumentedTargets(typeName, false).entrySet()) {
        cb = cb.visit(securityAdvice.on(narrow(ElementMatchers.named(target.getKey()), target.getValue())));
      }

      for (final Map.Entry<String, Class<?>[]> target : instrumentedTargets(typeName, true).entrySet()) {
        cb = cb.visit(securityExitAdvice.on(narrow(ElementMatchers.named(target.getKey()), target.getValue())));
      }
      transformedTypes.add(typeName);
      return cb;
    };
    // RETRANSFORMATION lets installOn rewrite matching classes that are already loaded.
    // ignore(none()) replaces the library's default ignore rules, so JDK classes stay eligible.
    classFileTransformer = new AgentBuilder.Default()
      .with(AgentBuilder.RedefinitionStrategy.RETRANSFORMATION)
      .with(AgentBuilder.InitializationStrategy.NoOp.INSTANCE)
      .ignore(ElementMatchers.none())
      .type(exactTypeMatcher)
      .transform(transformer)
      .installOn(inst);
    final Set<String> unresolvedClasses = new TreeSet<>();
    final Map<String, Class<?>> resolvedTargets = new java.util.LinkedHashMap<>();
    bootstrapLoadAndRetransform(inst, originalClasses, transformedTypes, unresolvedClasses, resolvedTargets);

    installed = true;
    warnAboutInstrumentationGaps(resolvedTargets, originalClasses, unresolvedClasses);
  }

  /**
   * Removing the transformer only stops future transformations. Classes already woven keep their
   * advice and still call the dispatcher, whose handles are set to null first.
   */
  public static void uninstall() {
    if (!installed) {
      System.err.println("Uninstall was attempted but agent is not installed.");
      return;
    }
    unbindBootstrapDispatcher();
    if (classFileTransformer != null && instrumentation != null) {
      instrumentation.removeTransformer(classFileTransformer);
    }
    classFileTransformer = null;
    instrumentation = null;
    installed = false;
    System.out.println("Agent uninstall complete.");
  }

  private static void unbindBootstrapDispatcher() {
    final String name = SecurityHookDispatcher.class.getName();
    try {
      final Class<?> dispatcher = Class.forName(name, false, null);
      final Method bind = dispatcher.getMethod("bind", MethodHandle.class, MethodHandle.class);
      bind.invoke(null, (MethodHandle) null, (MethodHandle) null);
    } catch (Exception e) {
      System.err.println("Failed to unbind the bootstrap security dispatcher on uninstall." + e);
    }
  }

  /**
   * Maps each method name to its first-parameter filter, for patches of one direction only,
   * skipping constructor patches, whose name is null. A null filter advises every overload and
   * wins over any filter for that name in either order. Patches write(String), write(File) and an
   * unfiltered write give {write=null}, while write(String) and write(File) alone give
   * {write=[String, File]}.
   */
  private static java.util.Map<String, Class<?>[]> instrumentedTargets(final String typeName, final boolean onExit) {
    final InstrumentationPatch[] patches = SecurityHook.getPatches(typeName);
    if (patches == null) {
      return java.util.Collections.emptyMap();
    }
    final java.util.Map<String, Class<?>[]> targets = new java.util.LinkedHashMap<>();
    final java.util.Set<String> unnarrowed = new java.util.HashSet<>();
    for (final InstrumentationPatch patch : patches) {
      final String name = patch.getMethodName();
      if (name == null || patch.isOnExit() != onExit) {
        continue;
      }
      final Class<?>[] filter = patch.getFirstParameterTypes();
      if (filter == null || filter.length == 0) {
        // An unfiltered patch instruments every overload of the method.
        unnarrowed.add(name);
        targets.put(name, null);
      } else if (!unnarrowed.contains(name)) {
        targets.merge(name, filter, SecurityAgent::union);
      }

    }
    return targets;
  }

  /**
   * Merges the filters of the constructor patches, which are those with a null method name. Any
   * such patch without a filter, or no such patch at all, yields null, which narrow treats as
   * every constructor.
   */
  private static Class<?>[] constructorParameterFilter(final String typeName) {
    final InstrumentationPatch[] patches = SecurityHook.getPatches(typeName);
    if (patches == null) {
      return null;
    }
    Class<?>[] merged = null;
    for (final InstrumentationPatch patch : patches) {
      if (patch.getMethodName() != null) {
        continue;
      }
      final Class<?>[] filter = patch.getFirstParameterTypes();
      if (filter == null || filter.length == 0) {
        return null;
      }
      merged = merged == null ? filter : union(merged, filter);
    }
    return merged;
  }

  /**
   * Keeps first-seen order and drops duplicates, so [String, File] and [File, Path] give [String,
   * File, Path].
   */
  private static Class<?>[] union(final Class<?>[] a, final Class<?>[] b) {
    final java.util.Set<Class<?>> merged = new java.util.LinkedHashSet<>(java.util.Arrays.asList(a));
    merged.addAll(java.util.Arrays.asList(b));
    return merged.toArray(new Class<?>[0]);
  }

  /**
   * Adds the condition that argument 0 is declared as one of the given types, joined with or.
   * Methods without parameters then never match. A null or empty array leaves the matcher as
   * given.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static ElementMatcher.Junction<MethodDescription> narrow(final ElementMatcher.Junction<MethodDescription> matcher,
                                                                   final Class<?>[] firstParameterTypes) {
    if (firstParameterTypes == null || firstParameterTypes.length == 0) {
      return matcher;
    }
    ElementMatcher.Junction anyShape = null;
    for (final Class<?> type : firstParameterTypes) {
      final ElementMatcher.Junction shape = ElementMatchers.takesArgument(0, type);
      anyShape = anyShape == null ? shape : anyShape.or(shape);
    }
    return matcher.and(anyShape);
  }

  /**
   * Loads each registered class through the system loader without initializing it. A class that
   * fails to load or to retransform ends up in unresolvedClasses and out of resolvedTargets. A
   * class the JVM reports as not modifiable is left unchanged and still counts as resolved.
   */
  private static void bootstrapLoadAndRetransform(final Instrumentation inst,
                                                  final Set<String> classNames,
                                                  final Set<String> alreadyTransformed,
                                                  final Set<String> unresolvedClasses,
                                                  final Map<String, Class<?>> resolvedTargets) {
    for (final String className : classNames) {
      final Class<?> target;
      try {
        target = Class.forName(className, false, ClassLoader.getSystemClassLoader());
      } catch (Throwable t) {
        unresolvedClasses.add(className);
        continue;
      }
      resolvedTargets.put(className, target);
      // Class.forName may have loaded the class just now and run the transformer, so only classes
      // it has not seen are retransformed.
      if (alreadyTransformed.contains(className)) {
        continue;
      }
      try {
        if (inst.isModifiableClass(target)) {
          inst.retransformClasses(target);
        }
      } catch (Throwable t) {
        unresolvedClasses.add(className);
        resolvedTargets.remove(className);
      }
    }
  }

  /**
   * A missing class is reported unless PlatformTargets places it on another operating system. The
   * warning, with the Java feature version and the OS name, appears only when some gap remains.
   */
  private static void warnAboutInstrumentationGaps(final Map<String, Class<?>> resolvedTargets,
                                                   final Set<String> registeredClasses,
                                                   final Set<String> unresolvedClasses) {
    final List<String> gaps = new ArrayList<>();
    for (final String className : unresolvedClasses) {
      if (!PlatformTargets.belongsToAnotherOs(className)) {
        gaps.add(className + " - the class is not present on this JRE");
      }
    }
    gaps.addAll(findMissingMethods(resolvedTargets, registeredClasses, unresolvedClasses));

    logger.debug("The Oxygen security agent was installed. From now on, the calls to these "
        + "classes are checked by the security manager: {}", new TreeSet<>(registeredClasses));
    if (!gaps.isEmpty()) {
      final StringBuilder details = new StringBuilder();
      for (final String gap : gaps) {
        details.append("\n  - ").append(gap);
      }
      logger.warn("The security agent could not instrument {} target(s) on this JRE "
          + "(Java {}, {}). Sensitive calls that reach them are NOT checked:{}",
          gaps.size(),
          JavaVersionSupport.getJavaFeatureVersion(),
          System.getProperty("os.name"),
          details);
    }
  }

  /**
   * Compares the method names each resolved registered class should have, from expectedMethods,
   * with those it has. Gaps are reported as className#method, unless PlatformTargets places that
   * target on another operating system.
   */
  private static List<String> findMissingMethods(final Map<String, Class<?>> resolvedTargets,
                                                 final Set<String> registeredClasses,
                                                 final Set<String> unresolvedClasses) {

    // providerMethodNames pools the methods of every resolved class that is assignable to
    // FileSystemProvider, including the base class, together with their superclasses.
    final Class<?> providerKey = resolvedTargets.get("java.nio.file.spi.FileSystemProvider");
    final Set<String> providerMethodNames = new HashSet<>();
    for (final Class<?> cls : resolvedTargets.values()) {
      if (providerKey != null && providerKey.isAssignableFrom(cls)) {
        collectMethodNames(cls, providerMethodNames);
      }
    }
    final List<String> missing = new ArrayList<>();
    for (final String className : new TreeSet<>(registeredClasses)) {
      if (unresolvedClasses.contains(className)) {
        continue;
      }
      final Class<?> cls = resolvedTargets.get(className);
      if (cls == null) {
        continue;
      }
      final boolean isProvider = providerKey != null && providerKey.isAssignableFrom(cls);
      final Set<String> expected = expectedMethods(className);
      final Set<String> available;
      if (isProvider && !"java.nio.file.spi.FileSystemProvider".equals(className)) {
        // A concrete provider is checked only for the methods it declares itself.
        expected.removeAll(expectedMethods("java.nio.file.spi.FileSystemProvider"));
        // Only the provider's own declared methods count, so a method inherited from the base
        // class does not hide a missing override.
        available = new HashSet<>();
        for (final Method method : cls.getDeclaredMethods()) {
          available.add(method.getName());
        }
      } else if (isProvider) {
        // The base provider's methods may be implemented by any resolved provider.
        available = providerMethodNames;
      } else {
        available = new HashSet<>();
        collectMethodNames(cls, available);
      }
      for (final String method : expected) {
        final String target = className + "#" + method;
        if (!available.contains(method) && !PlatformTargets.belongsToAnotherOs(target)) {
          missing.add(target + " - the method is not present on this JRE");
        }
      }
    }
    return missing;
  }

  /**
   * Returns a new sorted set joining entry and exit method names, so the removeAll in
   * findMissingMethods leaves SecurityHook's lists unchanged.
   */
  private static Set<String> expectedMethods(final String className) {
    final Set<String> methods = new TreeSet<>();
    final List<String> entryMethods = SecurityHook.getInstrumentedMethods(className);
    if (entryMethods != null) {
      methods.addAll(entryMethods);
    }

    final List<String> exitMethods = SecurityHook.getExitMethods(className);
    if (exitMethods != null) {
      methods.addAll(exitMethods);
    }
    return methods;
  }

  /**
   * Walks the superclass chain and stops before Object. Methods inherited only from interfaces are
   * not collected.
   */
  private static void collectMethodNames(final Class<?> cls, final Set<String> names) {
    for (Class<?> current = cls; current != null && current != Object.class; current = current.getSuperclass()) {
      for (final Method method : current.getDeclaredMethods()) {
        names.add(method.getName());
      }
    }
  }

  /**
   * Publishes the dispatcher, reusing the class premain placed on the bootstrap path if there is
   * one. It then binds SecurityHook.FIRE and FIRE_EXIT on the class object that lookup returns.
   * Any failure aborts install as an IllegalStateException.
   */
  private static void installBootstrapDispatcher(final Instrumentation inst) {
    try {
      final Class<?> dispatcher = SandboxAgent.publishBootstrapDispatcher(inst);
      final Method bind = dispatcher.getMethod("bind", MethodHandle.class, MethodHandle.class);
      bind.invoke(null, SecurityHook.FIRE, SecurityHook.FIRE_EXIT);
    } catch (Exception e) {
      throw new IllegalStateException("Failed to install bootstrap security dispatcher", e);
    }
  }

  /**
   * Byte Buddy inlines enter into each target, so the call to SecurityHookDispatcher is resolved
   * by the target's class loader. For bootstrap classes it resolves only because the dispatcher
   * was published there. #t and #m give the names of the declaring type and the method, and static
   * methods get a null thisObject.
   */
  public static class SecurityAdvice {

    @Advice.OnMethodEnter
    public static void enter(@Advice.Origin("#t") final String className,
                             @Advice.Origin("#m") final String methodName,
                             @Advice.This(optional = true) final Object thisObject,
                             @Advice.AllArguments final Object[] arguments) {
      SecurityHookDispatcher.fire(className, methodName, thisObject, arguments);
    }
  }

  /**
   * Runs only after a normal return, since onThrowable keeps its default. Dynamic typing boxes a
   * primitive result, and readOnly keeps the advice from changing it.
   */
  public static class SecurityExitAdvice {

    @Advice.OnMethodExit
    public static void exit(@Advice.Origin("#t") final String className,
                            @Advice.Origin("#m") final String methodName,
                            @Advice.This(optional = true) final Object thisObject,
                            @Advice.AllArguments final Object[] arguments,
                            @Advice.Return(typing = Assigner.Typing.DYNAMIC, readOnly = true) final Object returnValue) {
      SecurityHookDispatcher.fireExit(className, methodName, thisObject, arguments, returnValue);
    }
  }
}
