/*
 * Holds names of system properties that switch sandbox behaviour. The self-attach one is read with
 * Boolean.getBoolean, so only the value "true", in any case, enables it.
 */
package ro.dalvetec.security;

public final class SandboxSystemProperties {


  public static final String COM_VALTEVIK_DISABLE_SECURITY = "com.valtevik.disable.security";

  public static final String COM_VALTEVIK_ALLOW_UNTESTED_JRE = "com.valtevik.allow.starting.with.untested.jre";

  public static final String COM_VALTEVIK_ALLOW_SELF_ATTACH = "com.valtevik.allow.self.attach";


  private SandboxSystemProperties() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }
}
