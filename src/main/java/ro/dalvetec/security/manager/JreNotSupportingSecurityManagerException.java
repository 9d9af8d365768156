package ro.dalvetec.security.manager;

/**
 * Notifies that, in the current JRE version, a Security Manager cannot be installed.
 */
public class JreNotSupportingSecurityManagerException extends Exception {

  /**
   * ID
   */
  private static final long serialVersionUID = 5153957700013397L;

  /**
   * Creates the exception used when the JRE doesn't support Security Manager.
   * 
   * @param cause The cause.
   */
  public JreNotSupportingSecurityManagerException(UnsupportedOperationException cause) {
    // The message is fixed for every JRE; the UnsupportedOperationException is kept as cause so
    // the JRE's own reason stays available.
    super("SecurityManager cannot be installed in the current JRE version. Note that starting from java 24 Security Manager isn't supported.", cause);
  }

}
