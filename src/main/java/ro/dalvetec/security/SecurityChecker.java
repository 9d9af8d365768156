/*
 * Holds the process-wide ISecurityChecker in a volatile field, so a replacement is seen by all
 * threads. Passing null to setInstance stores a fresh UntrustChecker instead.
 */
package ro.dalvetec.security;

public final class SecurityChecker {

  private SecurityChecker() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  private static volatile ISecurityChecker instance = new UntrustChecker();

  public static ISecurityChecker getInstance() {
    final ISecurityChecker current = instance;
    return current != null ? current : new UntrustChecker();
  }

  public static void setInstance(final ISecurityChecker instance) {
    SecurityChecker.instance = instance != null ? instance : new UntrustChecker();
  }
}
