package ro.dalvetec.security.agent.patches;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import ro.dalvetec.original.jre.security.SecurityManager;
import ro.dalvetec.security.Sandbox;
import ro.dalvetec.security.permission.FilePermission;
import ro.dalvetec.security.permission.PropertyPermission;
import ro.dalvetec.security.permission.RuntimePermission;

/**
 * AOP injectors of {@link java.lang.System} and related methods for sandbox management.
 */
public class SystemPatches {

  /**
   * @param classToPatches Map of Strings (class names) to patches for each method.
   */
  public static void registerPatches(Map<String, InstrumentationPatch[]> classToPatches) {

    classToPatches.put(
        "java.lang.System",
        new InstrumentationPatch[]{
            new InstrumentationPatch("getProperty") {
              /**
               * Only calls with a string property name in a restricted context require checking.
               */
              @Override
              public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
                // Outside a restricted context, or without a String name as the first argument, no
                // check is made.
                return Sandbox.inRestrictedContext() && arguments != null && arguments.length > 0
                    && (arguments[0] instanceof String);
              }

              @Override
              public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                      Object thisObject, Object[] arguments) {
                // Repeats the argument guard, so a call without a String name performs no check
                // here either.
                if (arguments != null && arguments.length > 0 && (arguments[0] instanceof String)) {
                  sm.checkPropertyAccess(stack, (String) arguments[0]);
                }
              }
            },
            new InstrumentationPatch("getProperties") {
              @Override
              public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                      Object thisObject, Object[] arguments) {
                sm.checkPropertiesAccess(stack);
              }
            },
            new InstrumentationPatch("setProperty") {
              @Override
              public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                      Object thisObject, Object[] arguments) {
                sm.checkPermission(stack, new PropertyPermission((String) arguments[0], "write"));
              }
            },
            new InstrumentationPatch("getenv") {
              @Override
              public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                      Object thisObject, Object[] arguments) {
                // For example, getenv("HOME") checks "getenv.HOME", while getenv() checks
                // "getenv.*".
                String envVarName = "*";
                // Without an argument the whole environment is requested.
                if (arguments != null && arguments.length > 0) {
                  envVarName = (String) arguments[0];
                }
                sm.checkPermission(stack, new RuntimePermission("getenv." + envVarName));
              }
            }
        });

    classToPatches.put(
        "java.lang.Thread",
        new InstrumentationPatch[]{
            new InstrumentationPatch("interrupt") {
              @Override
              public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
                // The instanceof test also guarantees that the cast in invokePatch succeeds.
                return thisObject instanceof Thread && Sandbox.needsThreadCheck();
              }

              @Override
              public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                      Object thisObject, Object[] arguments) {
                sm.checkAccess(stack, (Thread) thisObject);
              }
            }
        });

    classToPatches.put(
        "java.lang.ClassLoader",
        new InstrumentationPatch[]{
            // Class loader creation is checked in a restricted context.
            new InstrumentationPatch() {
              @Override
              public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
                return Sandbox.inRestrictedContext();
              }

              @Override
              public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                      Object thisObject, Object[] arguments) {
                sm.checkCreateClassLoader(stack);
              }
            }
        });

    classToPatches.put(
        "java.lang.Runtime",
        new InstrumentationPatch[]{
            new InstrumentationPatch("exit") {
              @Override
              public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                      Object thisObject, Object[] arguments) {
                // A missing or non-Integer status is checked as status 0.
                if (arguments.length > 0 && arguments[0] instanceof Integer) {
                  int status = (Integer) arguments[0];
                  sm.checkExit(stack, status);
                } else {
                  sm.checkExit(stack, 0);
                }
              }
            },
            new InstrumentationPatch("exec") {
              @Override
              public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                      Object thisObject, Object[] arguments) {
                // For exec(String) only the program, the first token of the command line, is
                // checked; exec("ls -l") checks "ls".
                String command = firstExecCommand(arguments);
                if (command != null) {
                  sm.checkExec(stack, command);
                }
              }
            },
            new InstrumentationPatch("loadLibrary0") {
              @Override
              public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
                // Without a String argument there is no library name, so the call is not checked
                // at all.
                return getLibraryName(arguments) != null;
              }

              @Override
              public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                      Object thisObject, Object[] arguments) {
                String lib = getLibraryName(arguments);
                if (lib != null) {
                  sm.checkLink(stack, lib);
                }
              }
            },
            new InstrumentationPatch("load0") {
              @Override
              public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
                return getLibraryName(arguments) != null;
              }

              @Override
              public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                      Object thisObject, Object[] arguments) {
                String lib = getLibraryName(arguments);
                if (lib != null) {
                  sm.checkLink(stack, lib);
                }
              }
            }
        });

    classToPatches.put(
        "java.lang.ProcessBuilder",
        new InstrumentationPatch[]{
            new InstrumentationPatch("start") {
              @Override
              public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                      Object thisObject, Object[] arguments) {
                if (thisObject instanceof ProcessBuilder) {
                  // Check the program, the first element of the command.
                  List<String> command = ((ProcessBuilder) thisObject).command();
                  // An empty command list runs no check.
                  if (command != null && !command.isEmpty()) {
                    sm.checkExec(stack, command.get(0));
                  }
                }
              }
            }
        });

    // Process launches at the ProcessImpl level, where the program is the first element of the command.
    classToPatches.put(
        "java.lang.ProcessImpl",
        new InstrumentationPatch[]{
            new InstrumentationPatch() {
              @Override
              public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                      Object thisObject, Object[] arguments) {
                // If the program cannot be read, the broadest execute permission is required
                // instead.
                String program = getProcessImplProgram(arguments);
                if (program != null) {
                  sm.checkExec(stack, program);
                } else {
                  // The program could not be read: require execute permission on all files.
                  sm.checkPermission(stack, new FilePermission("<<ALL FILES>>", "execute"));
                }
              }
            }
        });
  }

  /**
   * The name of the library to load: the last string argument, or null if no string argument is found.
   */
  private static String getLibraryName(Object[] arguments) {
    if (arguments != null) {
      // The scan runs from the end, so for arguments ["a", 3, "b"] the name is "b".
      for (int i = arguments.length - 1; i >= 0; i--) {
        if (arguments[i] instanceof String) {
          return (String) arguments[i];
        }
      }
    }
    return null;
  }

  // Process names given as bytes are decoded with the sun.jnu.encoding charset.
  private static final Charset NATIVE_CHARSET = nativeCharset();

  /**
   * The program of a process launched through {@code java.lang.ProcessImpl}: the first element of
   * the command array, or the program bytes. Null if it cannot be read.
   */
  private static String getProcessImplProgram(Object[] arguments) {
    if (arguments == null || arguments.length <= 0) {
      return null;
    }
    if (arguments[0] instanceof String[]) {
      String[] cmd = (String[]) arguments[0];
      // An empty command array gives null, which leads the caller to the all-files execute check.
      return cmd.length > 0 ? cmd[0] : null;
    }
    if (arguments[0] instanceof byte[]) {
      byte[] prog = (byte[]) arguments[0];
      // Strip the trailing NUL bytes.
      int length = prog.length;
      // For example, the bytes 'l', 's', 0 give length 2 and decode as "ls".
      while (length > 0 && prog[length - 1] == 0) {
        length--;
      }
      return new String(prog, 0, length, NATIVE_CHARSET);
    }
    return null;
  }

  /** The {@code sun.jnu.encoding} charset, failing if it is unknown. */
  private static Charset nativeCharset() {
    // This runs during static initialization of the class. An unknown encoding, or a missing
    // property (forName(null) throws IllegalArgumentException), makes class initialization fail.
    String jnuEncoding = System.getProperty("sun.jnu.encoding");
    try {
      // IllegalCharsetNameException and UnsupportedCharsetException both extend
      // IllegalArgumentException, so this catch covers both.
      return Charset.forName(jnuEncoding);
    } catch (IllegalArgumentException e) {
      throw new IllegalStateException("Cannot decode process names: unsupported sun.jnu.encoding \""
          + jnuEncoding + "\".", e);
    }
  }

  /**
   * First command element of {@code exec(String)} (a command line) or {@code exec(String[])} (a command
   * array).
   */
  private static String firstExecCommand(Object[] arguments) {
    if (arguments == null || arguments.length <= 0) {
      return null;
    }
    // A command line given as a single String is split as Runtime.exec does; its first token is returned.
    if (arguments[0] instanceof String) {
      StringTokenizer st = new StringTokenizer((String) arguments[0]);
      return st.hasMoreTokens() ? st.nextToken() : (String) arguments[0];
    }
    if (arguments[0] instanceof String[]) {
      String[] cmd = (String[]) arguments[0];
      return cmd.length > 0 ? cmd[0] : null;
    }
    return null;
  }
}
