package ro.dalvetec.security.manager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.original.jre.security.SecurityManagerSingleton;
import ro.dalvetec.security.JavaVersionSupport;
import ro.dalvetec.security.PolicyFile;
import ro.dalvetec.security.Sandbox;
import ro.dalvetec.security.agent.SecurityAgent;

/**
 * Installs the sandbox security manager and its agent, and tracks whether enforcement is active.
 */
public final class SandboxSecurityManagerInstaller {

  private static final Logger logger = LoggerFactory.getLogger(SandboxSecurityManagerInstaller.class.getName());

  /**
   * Starts true and becomes false only after a complete installation, so a failed or skipped
   * install reports security as disabled.
   */
  private static boolean securityDisabled = true;

  /**
   * Refreshes the policy and installs the security agent and the sandbox security manager.
   * @param propertyChecker The checker of system properties
   * @param alwaysAskURLConfirmation If {@code true} webpage access will always ask for confirmation.
   * @throws IOException If the policy cannot be refreshed.
   */
  private static void installInternal(SystemPropertyPermissionChecker propertyChecker, boolean alwaysAskURLConfirmation)
      throws IOException {
    // Make sure policy expected in system properties is read
    refreshPolicy();
    // The policy was refreshed before this, so the agent and manager installed below see it from
    // their first check.
    logger.info("Installing Oxygen SecurityManager. Java version: {} (feature {}, instrumentation "
            + "validated on {} to {}). A SecurityManager is already installed: {}. Scoped enforcement: {}.",
        System.getProperty("java.version"), JavaVersionSupport.getJavaFeatureVersion(),
        17, 25,
        System.getSecurityManager() != null, Sandbox.isScopedEnforcementEnabled());
    logJreValidationStatus();
    // Install the security agent
    SecurityAgent.install();
    SecurityManagerSingleton.setSecurityManager(
        new SandboxSecurityManager(propertyChecker, alwaysAskURLConfirmation));
  }

  /**
   * Logs the validation status of the running JRE for untested(future) and too-old JREs. The warning is emitted even
   * for untested JREs that are allowed.
   */
  private static void logJreValidationStatus() {
    // Warns for untested JREs even when the integrator accepted them.
    if (JavaVersionSupport.isUntestedJre() || JavaVersionSupport.isTooOldJre()) {
      logger.warn("{} Accepted by the integrator: {} (system property \"{}\").",
          JavaVersionSupport.getJreValidationDescription(),
          JavaVersionSupport.isUntestedJreAccepted(),
          "com.valtevik.allow.starting.with.untested.jre");
    }
  }

  /**
   * Refreshes the policy file
   * @throws IOException If the policy cannot be refreshed.
   */
  private static void refreshPolicy() throws IOException {
    if (System.getProperty("oxygen.security.policy") == null) {
      if (!Sandbox.isScopedEnforcementEnabled()) {
        logger.warn("No security policy file loaded, defaulting to grant all permissions.");
      }
      // Allow any permission.
      refreshPolicyWithGrantAll();
    } else {
      PolicyFile.refreshInstance(null);
    }
  }

  public static void refreshPolicyWithGrantAll() throws IOException {
    final String policyString = "grant { permission ro.dalvetec.security.permission.AllPermission; };";
    File dir = null;
    final File oxygenTempDir = SecurityManagerUtil.getOxygenTempDirectory();
    // If the directory cannot be created, dir stays null and the default temporary directory is
    // used.
    if (oxygenTempDir.exists() || oxygenTempDir.mkdir()) {
      dir = oxygenTempDir;
    }
    final File policyFile = File.createTempFile("oxy_policy", ".txt", dir);
    final String existingPolicy = System.getProperty("oxygen.security.policy");
    try {
      try (OutputStream fos = Files.newOutputStream(policyFile.toPath())){
        fos.write(policyString.getBytes(StandardCharsets.UTF_8));
      }
      URL policyUrl = policyFile.toURI().toURL();
      // The property points at the temporary file only while refreshInstance runs. The policy must
      // be read then, because afterwards the file is deleted and the previous value is restored.
      System.setProperty("oxygen.security.policy", policyUrl.toString());
      PolicyFile.refreshInstance(policyUrl);
    } finally {
      if (existingPolicy == null) {
        System.clearProperty("oxygen.security.policy");
      }
      else {
        System.setProperty("oxygen.security.policy", existingPolicy);
      }
      Files.delete(policyFile.toPath());
    }
  }

  /**
   * Installs the sandbox security manager.
   */
  public static void installSecurityManager() {
    // Without a property checker, property permissions are checked only against the policy, and
    // URL access always asks for confirmation.
    installSecurityManager(null, true);
  }

  /**
   * Installs the security manager together with the scoped permission enforcement enabled.
   */
  public static void installSecurityManagerWithScopedEnforcement() {
    // Enabled before installing, so refreshPolicy skips its grant-all warning when no policy file
    // is set.
    Sandbox.configureScopedEnforcement(true);
    installSecurityManager(null, true);
  }

  /**
   * Installs the sandbox security manager, unless one is already installed or security is disabled.
   *
   * @param propertyChecker Is the implementation for checking the properties ot be updated.
   * @param alwaysAskURLConfirmation If {@code true} webpage access will always ask for confirmation.
   */
  public static void installSecurityManager(SystemPropertyPermissionChecker propertyChecker, boolean alwaysAskURLConfirmation) {

    // Returns without changing securityDisabled when a manager is already present.
    if (SecurityManagerSingleton.getSecurityManager() != null) {
    	// Don't override originally installed security manager.
    	return;
    }

    // Boolean.getBoolean is true only for the value "true", ignoring case. Any other value keeps
    // security on.
    if (!Boolean.getBoolean("com.valtevik.disable.security")) {
      try {
        installInternal(propertyChecker, alwaysAskURLConfirmation);
         securityDisabled = false;
      } catch (IOException | RuntimeException e) {
        // Roll back the partial installation.
        logger.error("Failed to install the Oxygen SecurityManager; security is NOT enabled. {}", e.getMessage(), e);
        // Undoes whatever installInternal completed before failing, so no half-installed manager
        // or agent remains.
        SecurityManagerSingleton.setSecurityManager(null);
        if (SecurityAgent.isInstalled()) {
          SecurityAgent.uninstall();
        }
        securityDisabled = true;
      }
    }
  }

  /**
   * Uninstalls the security manager and the security agent, clears the policy and disables the scoped enforcement.
   */
  public static void restoreSecurityManager() {
    SecurityManagerSingleton.setSecurityManager(null);
    SecurityAgent.uninstall();
    PolicyFile.clearInstance();
    securityDisabled = true;
    Sandbox.configureScopedEnforcement(false);
  }
  
  /**
   * Find out if the security is disabled. Security is disabled if the system property -Dcom.valtevik.disable.security  = true 
   * is set (before Oxygen is started) or an exception occurs during the startup Oxygen.
   * @return <code>true</code> if the security was disabled.
   */
  public static boolean isSecurityDisabled() {
    return securityDisabled;
  }

  private SandboxSecurityManagerInstaller() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }
}
