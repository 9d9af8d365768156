/*
 * Starts a program from its descriptor in a fixed order. Options, licence and security set-up come
 * first, then the components validator, and only then is the main frame built, given the command
 * line and shown on the event dispatch thread. launch blocks until that is done and keeps the
 * frame; processArguments later passes further command lines to it on the same thread. The exit
 * handler given to the frame disposes it and, for a standalone program only, ends the JVM.
 */
package ro.dalvetec.ui.application;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.ExitHandler;
import ro.dalvetec.exml.StartupInitializer;
import ro.dalvetec.security.SecurityChecker;
import ro.dalvetec.security.agent.SecurityAgent;
import ro.dalvetec.security.manager.SandboxSecurityManagerInstaller;
import ro.dalvetec.ui.application.security.TrustedHostChecker;

import com.install4j.api.launcher.StartupNotification;

/**
 * Starts the program a frame descriptor describes: installs its components validator, builds its
 * main frame on the event dispatch thread, gives it the command line and shows it. Arguments of
 * later starts go to the same frame.
 */
public class ApplicationLauncher {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(ApplicationLauncher.class.getName());

  /**
   * The descriptor of the program.
   */
  private final ApplicationMainFrameDescriptor descriptor;

  /**
   * The main frame, <code>null</code> before launch.
   */
  private MainWindow mainWindow;

  /**
   * Constructor.
   *
   * @param descriptor The descriptor of the program to start.
   */
  public ApplicationLauncher(ApplicationMainFrameDescriptor descriptor) {
    // The descriptor is used both at launch and again when the frame exits.
    this.descriptor = descriptor;
  }

  /**
   * Starts the program and returns once its main frame is shown.
   *
   * @param args The command line arguments.
   * @throws InterruptedException If interrupted while the frame is built.
   * @throws InvocationTargetException If building the frame failed.
   */
  public void launch(final String[] args) throws InterruptedException, InvocationTargetException {
    // Options and messages in the class loader of the program.
    StartupInitializer.init();
    // A JVM the program does not support is told before the frame is built.
    ro.dalvetec.ui.JvmVersionWarning.showIfUnsupported();
    // Before any JIDE component is made; without a licence it stays unlicensed.
    JideLicenseVerifier.verifyLicense();
    UrlEncodingOptionBinder.applyOption();
    // Connections to hosts the user has not trusted yet ask first.
    SecurityChecker.setInstance(new TrustedHostChecker(null));
    // With the sandbox agent loaded at start (-javaagent), the sandbox guards the program.
    if (SecurityAgent.capturedInstrumentation() != null) {
      SandboxSecurityManagerInstaller.installSecurityManager();
    }
    // Dumps memory and threads when debug logging is on.
    new ThreadWatchDog().start();
    // Only a standalone program registers its descriptor in the holder; a hosted frame leaves that
    // to its host.
    if (descriptor.isStandalone()) {
      FrameDescriptorHolder.setDescriptor(descriptor);
    }
    // The descriptor decides which components the distribution offers.
    ComponentsValidatorProvider.setValidator(
        descriptor.getComponentsValidator(), descriptor.isRestrictedDistribution());

    // Made before the frame exists, but it reads mainWindow only when called, so it sees the frame
    // built below.
    final ExitHandler exitHandler = new ExitHandler() {
      @Override
      public void handleExit() {
        if (mainWindow != null) {
          mainWindow.dispose();
        }
        if (descriptor.isStandalone()) {
          // A hosted frame only disposes its window, leaving the host program's JVM running.
          System.exit(0);
        }
      }
    };
    // Blocks this thread until the frame is built and shown. An exception thrown in the runnable
    // reaches the caller wrapped in InvocationTargetException.
    SwingUtilities.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        // Logged errors show in the errors dialog from here on.
        StdErrDialog.getInstance();
        mainWindow = descriptor.createMainWindow(exitHandler, null, null, args);
        // Files of a second start of the launcher open in this frame.
        StartupNotification.registerStartupListener(new StartupNotificationListener(mainWindow));
        // The frame first decides whether the arguments are for it, and any it accepts are
        // processed before it is first shown.
        if (mainWindow.acceptsArguments(args)) {
          mainWindow.processArguments(args);
        }
        // An invisible frame is still built and given its arguments, but it stays hidden.
        if (!mainWindow.isInvisible()) {
          mainWindow.setVisible(true);
        }
      }
    });
    logger.debug("Started " + descriptor.getApplicationName());
  }

  /**
   * Gives the arguments of a later start to the running frame.
   *
   * @param args The command line arguments.
   */
  public void processArguments(final String[] args) {
    // Queued on the event dispatch thread, so it runs after the frame building in launch and reads
    // mainWindow on the thread that assigned it.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // Before launch mainWindow is null, and the arguments are dropped.
        if (mainWindow != null && mainWindow.acceptsArguments(args)) {
          mainWindow.processArguments(args);
          mainWindow.toFront();
        }
      }
    });
  }

  /**
   * @return The main frame, <code>null</code> before launch.
   */
  public MainWindow getMainWindow() {
    return mainWindow;
  }
}
