package ro.dalvetec.security.agent.patches;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Centralizes the OS targeting of the agent patches whose target is a class or a method that only
 * exists on some platforms.
 */
public final class PlatformTargets {

  public static final String WINDOWS = "Windows";
  public static final String LINUX_MACOS = "Linux/macOS";

  /** Patch target (plain class, or class#method) mapped to the OS it exists on. */
  private static final Map<String, String> ONLY_ON = onlyOn();

  private PlatformTargets() {}

  private static Map<String, String> onlyOn() {
    Map<String, String> m = new LinkedHashMap<>();
    m.put("sun.nio.ch.WindowsAsynchronousSocketChannelImpl", WINDOWS);
    m.put("sun.nio.ch.UnixAsynchronousSocketChannelImpl", LINUX_MACOS);
    m.put("java.nio.file.spi.FileSystemProvider#isReadable", LINUX_MACOS);
    m.put("java.nio.file.spi.FileSystemProvider#isWritable", LINUX_MACOS);
    m.put("java.nio.file.spi.FileSystemProvider#isExecutable", LINUX_MACOS);
    return m;
  }

  /** The OS the current JVM runs on, as a label matching {@link #ONLY_ON} values (Windows or Linux/macOS). */
  public static String runningOs() {
    // Any os.name that does not start with "Windows" is treated as Linux/macOS, including a
    // missing property that defaults to "".
    return System.getProperty("os.name", "").startsWith("Windows") ? WINDOWS : LINUX_MACOS;
  }

  /**
   * True if {@code target} is a patch target that exists only on another OS.
   * <p>
   * A patch target is either the plain class name of a whole-class target, or
   * {@code className#methodName} for a method target.
   */
  public static boolean belongsToAnotherOs(String target) {
    String os = ONLY_ON.get(target);
    // A target missing from the map exists on every OS and gives false. For example,
    // "java.nio.file.spi.FileSystemProvider#isReadable" gives true on Windows.
    return os != null && !os.equals(runningOs());
  }
}
