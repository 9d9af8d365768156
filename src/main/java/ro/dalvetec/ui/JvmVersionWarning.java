/*
 * Checks the running Java feature version against the supported range. When the version is outside
 * it, shows a warning dialog built from the version, the supported range and java.home.
 */
package ro.dalvetec.ui;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.security.JavaVersionSupport;

/**
 * The warning shown at start when the JVM is not one the program supports.
 */
public final class JvmVersionWarning {

  private JvmVersionWarning() {
  }

  /**
   * Shows the JVM warning and waits for the user when the running JVM is older or newer than the
   * supported ones, unless the user chose not to see it again.
   */
  public static void showIfUnsupported() {
    showIfUnsupported(JavaVersionSupport.getJavaFeatureVersion());
  }

  /**
   * @param javaVersion The Java feature version of the JVM. A too old JVM only offers Exit.
   */
  static void showIfUnsupported(int javaVersion) {
    boolean tooOld = JavaVersionSupport.isTooOldJre(javaVersion);
    // && binds tighter than ||, so a too old JVM always shows the dialog, while the
    // do.not.show.jvm.warning option only hides the warning for an untested one.
    if (tooOld || JavaVersionSupport.isUntestedJre(javaVersion)
        && !Options.getInstance().getBooleanProperty("do.not.show.jvm.warning")) {
      new JvmWarningDialog(null, "JVM warning",
          "The program supports Java " + JavaVersionSupport.MIN_SUPPORTED_JAVA + " to "
              + JavaVersionSupport.MAX_VALIDATED_JAVA + ", but it runs on Java " + javaVersion + " ("
              + System.getProperty("java.home") + ").",
          true, tooOld, false).setVisible(true);
    }
  }
}
