package ro.dalvetec.util;

import java.util.Locale;

/**
 * Describes the system the application runs on, for error reports.
 */
public class SystemInfoProvider {

  /**
   * The instance.
   */
  private static final SystemInfoProvider instance = new SystemInfoProvider();

  private SystemInfoProvider() {
  }

  /**
   * @return The instance.
   */
  public static SystemInfoProvider getInstance() {
    return instance;
  }

  /**
   * @return One line per fact: the Java runtime and virtual machine, the operating system, the
   * processors, the memory of the virtual machine and the locale.
   */
  public String getSystemInfo() {
    Runtime runtime = Runtime.getRuntime();
    long mb = 1024L * 1024L;
    StringBuilder sb = new StringBuilder();
    sb.append("Java: ").append(System.getProperty("java.version"))
      .append(" (").append(System.getProperty("java.vendor")).append(")\n");
    sb.append("Java VM: ").append(System.getProperty("java.vm.name")).append(' ')
      .append(System.getProperty("java.vm.version")).append('\n');
    sb.append("OS: ").append(System.getProperty("os.name")).append(' ')
      .append(System.getProperty("os.version")).append(' ')
      .append(System.getProperty("os.arch")).append('\n');
    sb.append("Processors: ").append(runtime.availableProcessors()).append('\n');
    sb.append("Memory: max ").append(runtime.maxMemory() / mb).append(" MB, total ")
      .append(runtime.totalMemory() / mb).append(" MB, free ")
      .append(runtime.freeMemory() / mb).append(" MB\n");
    sb.append("Locale: ").append(Locale.getDefault());
    return sb.toString();
  }
}
