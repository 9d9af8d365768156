/*
 * Decides once per JVM whether the Java Access Bridge is on, and caches the answer in a static
 * field guarded by the class lock. Off Windows the answer is always false. On Windows the
 * assistive technologies setting is looked up in order: first the system property, then the file
 * in the user home, then the file in the JRE conf directory, stopping at the first source that has
 * a value.
 */
package ro.dalvetec.basic.util.accessibility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import ro.dalvetec.basic.util.PlatformDetector;

/**
 * Accessibility helpers.
 */
public class AccessibilityUtil {
  /**
   * The cached answer.
   */
  private static Boolean accessBridgeEnabled;

  /**
   * Private constructor.
   */
  private AccessibilityUtil() {
  }

  /**
   * Checks whether the Java Access Bridge (used by Windows screen readers) is enabled: on Windows,
   * when the "assistive_technologies" setting (system property, user or JRE accessibility
   * properties) names the access bridge.
   *
   * @return <code>true</code> if the access bridge is enabled.
   */
  public static synchronized boolean isJavaAccessBridgeEnabled() {
    // The answer is computed only on the first call; later changes to the property or the files
    // are not seen.
    if (accessBridgeEnabled == null) {
      boolean enabled = false;
      if (PlatformDetector.isWin()) {
        String tech = System.getProperty("javax.accessibility.assistive_technologies");
        if (tech == null) {
          tech = readAssistiveTechnologies(new File(System.getProperty("user.home"), ".accessibility.properties"));
        }
        // The JRE file is read only when neither the property nor the user file gave a value.
        if (tech == null) {
          tech = readAssistiveTechnologies(new File(System.getProperty("java.home"),
              "conf" + File.separator + "accessibility.properties"));
        }
        // The first source found decides, even if it names no access bridge; a system property
        // naming some other tool leaves both files unread and the result false.
        enabled = tech != null && tech.contains("AccessBridge");
      }
      accessBridgeEnabled = Boolean.valueOf(enabled);
    }
    return accessBridgeEnabled.booleanValue();
  }

  /**
   * @return The "assistive_technologies" value of a properties file, <code>null</code> if none.
   */
  private static String readAssistiveTechnologies(File file) {
    // A missing file or a directory counts as no setting, the same as a file that cannot be read.
    if (!file.isFile()) {
      return null;
    }
    Properties props = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      props.load(in);
    } catch (IOException e) {
      return null;
    }
    return props.getProperty("assistive_technologies");
  }
}
