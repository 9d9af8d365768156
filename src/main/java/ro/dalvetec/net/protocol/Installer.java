package ro.dalvetec.net.protocol;

import java.net.URL;
import java.net.URLStreamHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs the handlers of the application's own URL protocols: the handler of protocol
 * <code>p</code> is the class <code>ro.dalvetec.net.protocol.p.Handler</code>. A host that
 * registers its own handlers (the web author) inhibits the installation first.
 */
public final class Installer {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(Installer.class.getName());

  /**
   * The package holding one sub-package per protocol.
   */
  private static final String PROTOCOLS_PACKAGE = "ro.dalvetec.net.protocol";

  /**
   * The JVM property listing the protocol package prefixes.
   */
  private static final String HANDLER_PKGS = "java.protocol.handler.pkgs";

  /**
   * <code>true</code> when the protocols must not be installed.
   */
  private static boolean inhibited = false;

  /**
   * <code>true</code> after the installation.
   */
  private static boolean installed = false;

  private Installer() {
  }

  /**
   * The protocols are not installed from now on.
   */
  public static synchronized void inhibitInstallProtocols() {
    inhibited = true;
  }

  /**
   * Installs the protocol handlers, once, unless inhibited. A stream handler factory is used
   * when the JVM has none (the handlers then come from this class loader); otherwise the
   * package is added to the JVM's protocol package list.
   */
  public static synchronized void installProtocols() {
    if (inhibited || installed) {
      return;
    }
    installed = true;
    final ClassLoader loader = Installer.class.getClassLoader();
    try {
      URL.setURLStreamHandlerFactory(protocol -> {
        try {
          Class<?> handler = Class.forName(PROTOCOLS_PACKAGE + "." + protocol + ".Handler", true, loader);
          return (URLStreamHandler) handler.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
          // Not one of ours: the JVM's own handler serves it.
          return null;
        }
      });
    } catch (Error e) {
      // A factory is already set by the host.
      logger.debug("URL stream handler factory already set, using " + HANDLER_PKGS);
      String pkgs = System.getProperty(HANDLER_PKGS);
      if (pkgs == null || pkgs.isEmpty()) {
        System.setProperty(HANDLER_PKGS, PROTOCOLS_PACKAGE);
      } else if (!("|" + pkgs + "|").contains("|" + PROTOCOLS_PACKAGE + "|")) {
        System.setProperty(HANDLER_PKGS, pkgs + "|" + PROTOCOLS_PACKAGE);
      }
    }
  }
}
