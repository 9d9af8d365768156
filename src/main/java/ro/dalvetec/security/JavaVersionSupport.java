package ro.dalvetec.security;

/**
 * Centralizes the Java feature version range that the current
 * security manager instrumentation is validated against.
 */
public final class JavaVersionSupport {

  /**
   * The oldest supported JRE.
   */
  public static final int MIN_SUPPORTED_JAVA = 17;

  /**
   * The newest Java feature release whose {@code java.base} surface the
   * security manager instrumentation has been validated against.
   */
  public static final int MAX_VALIDATED_JAVA = 25;

  private JavaVersionSupport() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  /**
   * @return The Java feature-release version of the current JVM.
   */
  public static int getJavaFeatureVersion() {
    // Feature release only, e.g. 21 for a 21.0.2 runtime.
    return Runtime.version().feature();
  }

  /**
   * @return {@code true} if the current JVM is newer than the newest
   *         validated Java feature release.
   */
  public static boolean isUntestedJre() {
    return isUntestedJre(getJavaFeatureVersion());
  }

  /**
   * @param javaFeatureVersion Java feature-release major version.
   * @return {@code true} if the JVM is newer than the newest validated
   *         Java feature release.
   */
  public static boolean isUntestedJre(final int javaFeatureVersion) {
    // Strict comparison: 25 counts as validated and 26 does not.
    return javaFeatureVersion > MAX_VALIDATED_JAVA;
  }

  /**
   * @return {@code true} if the current JVM is older than the minimum JRE
   *         supported by Oxygen.
   */
  public static boolean isTooOldJre() {
    return isTooOldJre(getJavaFeatureVersion());
  }

  /**
   * @param javaFeatureVersion Java feature-release major version.
   * @return {@code true} if the JVM is older than the minimum JRE supported
   *         by Oxygen.
   */
  public static boolean isTooOldJre(final int javaFeatureVersion) {
    // Strict comparison: 17 is supported and 16 is too old.
    return javaFeatureVersion < MIN_SUPPORTED_JAVA;
  }

  /**
   * Obtains the internal opt-in switch which allows launching with a not yet
   * validated JRE.
   *
   * @return {@code true} if the internal switch is enabled.
   */
  public static boolean isUntestedJreAccepted() {
    // Boolean.getBoolean is true only if the system property equals "true", ignoring case. Absent
    // or any other value gives false.
    return Boolean.getBoolean("com.valtevik.allow.starting.with.untested.jre");
  }

  /**
   * @return A concise description of the current JVM validation status.
   */
  public static String getJreValidationDescription() {
    // The lower bound 17 is written literally; changing MIN_SUPPORTED_JAVA does not update this
    // text.
    return "This JVM runs Java "
        + getJavaFeatureVersion()
        + ", but the Oxygen security manager instrumentation was validated only on Java 17 to "
        + MAX_VALIDATED_JAVA
        + ". Some sensitive JDK methods may not be intercepted on this JRE.";
  }
}
