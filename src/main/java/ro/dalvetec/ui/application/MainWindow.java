package ro.dalvetec.ui.application;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.ExitHandler;
import ro.dalvetec.exml.StartupOptions;
import ro.dalvetec.exml.controllers.HelpController;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.menu.SortMenu;

/**
 * The base of the main frames of the programs: the frame a launcher opens for a descriptor.
 * It quits through {@link #handleQuit()} and opens the documents given on the command line
 * through {@link #processArguments(String[])}.
 */
public abstract class MainWindow extends JFrame {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(MainWindow.class.getName());

  /**
   * i18n
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * The descriptor of the program.
   */
  protected final ApplicationMainFrameDescriptor frameDescriptor;

  /**
   * Called when the frame quits.
   */
  protected final ExitHandler exitHandler;

  /**
   * The start-up options, <code>null</code> for the defaults.
   */
  protected final StartupOptions startupOptions;

  /**
   * Notified about the progress of building the frame. May be <code>null</code>.
   */
  protected final StatusListener statusListener;

  /**
   * <code>true</code> to close all the documents when the frame starts.
   */
  protected final boolean closeAllOnStartup;

  /**
   * <code>true</code> if the frame stays hidden after start (it is driven by another program).
   */
  protected final boolean invisible;

  /**
   * The command line arguments the frame was started with.
   */
  protected final String[] args;

  /**
   * Constructor.
   *
   * @param frameDescriptor The descriptor of the program. Not <code>null</code>.
   * @param exitHandler Called when the frame quits.
   * @param startupOptions The start-up options, <code>null</code> for the defaults.
   * @param statusListener Notified about the progress of building the frame, may be <code>null</code>.
   * @param closeAllOnStartup <code>true</code> to close all the documents when the frame starts.
   * @param invisible <code>true</code> if the frame stays hidden after start.
   * @param args The command line arguments, may be <code>null</code>.
   */
  public MainWindow(
      ApplicationMainFrameDescriptor frameDescriptor,
      ExitHandler exitHandler,
      StartupOptions startupOptions,
      StatusListener statusListener,
      boolean closeAllOnStartup,
      boolean invisible,
      String[] args) {
    this.frameDescriptor = frameDescriptor;
    this.exitHandler = exitHandler;
    this.startupOptions = startupOptions;
    this.statusListener = statusListener;
    this.closeAllOnStartup = closeAllOnStartup;
    this.invisible = invisible;
    this.args = args != null ? args : new String[0];
    setTitle(frameDescriptor.getApplicationName());
    // Closing the window is a quit, which may be refused (unsaved documents).
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        handleQuit();
      }
    });
  }

  /**
   * @return The descriptor of the program.
   */
  public ApplicationMainFrameDescriptor getFrameDescriptor() {
    return frameDescriptor;
  }

  /**
   * @return <code>true</code> if the frame stays hidden after start.
   */
  public boolean isInvisible() {
    return invisible;
  }

  /**
   * Quits the frame. The base frame only records the request; subclasses close their documents
   * and call the exit handler.
   *
   * @return <code>true</code> if the frame quit.
   */
  public boolean handleQuit() {
    logger.debug("Quit requested for " + getTitle());
    return false;
  }

  /**
   * Shows the About dialog.
   */
  public abstract void handleAbout();

  /**
   * Opens a document.
   *
   * @param url The document URL.
   */
  public abstract void handleOpen(URL url);

  /**
   * Shows the preferences.
   */
  public abstract void handlePrefs();

  /**
   * Opens a resource in the window; by default the same as {@link #handleOpen(URL)}.
   *
   * @param url The resource.
   * @return What the window opened for it, may be <code>null</code>.
   * @throws java.io.IOException If it cannot be opened.
   */
  public Object open(URL url) throws java.io.IOException {
    handleOpen(url);
    return null;
  }

  /**
   * Closes all the documents and hides the frame.
   */
  public void handleCloseAllAndHide() {
    setVisible(false);
  }

  /**
   * @return The id of the help page for the frame, <code>null</code> if it has none.
   */
  public String getHelpPageID() {
    return null;
  }

  /**
   * Applies the editor font.
   *
   * @param font The font.
   */
  protected void setEditorFont(Font font) {
    // The base frame has no editor.
  }

  /**
   * @param arguments Command line arguments.
   * @return <code>true</code> if the frame handles the arguments.
   */
  protected boolean acceptsArguments(String[] arguments) {
    return arguments != null && arguments.length > 0;
  }

  /**
   * Opens each argument, a file path or a URL, through {@link #handleOpen(URL)}.
   *
   * @param arguments Command line arguments.
   */
  protected void processArguments(String[] arguments) {
    for (int i = 0; i < arguments.length; i++) {
      URL url = toURL(arguments[i]);
      if (url != null) {
        handleOpen(url);
      } else {
        logger.warn("Cannot open the argument: " + arguments[i]);
      }
    }
  }

  /**
   * Opens files given by a later launch of the program; may be called from any thread, the files
   * are opened on the event dispatch thread as {@link #processArguments(String[])} does.
   *
   * @param paths File paths or URLs.
   */
  public void openFiles(final String[] paths) {
    javax.swing.SwingUtilities.invokeLater(() -> processArguments(paths));
  }

  /**
   * Converts a command line argument to a URL.
   *
   * @param argument A URL or a file path.
   * @return The URL, <code>null</code> if it is none.
   */
  protected static URL toURL(String argument) {
    // Anything with a scheme of two or more letters is a URL; "C:\a.xml" is a file path.
    int colon = argument.indexOf(':');
    if (colon > 1) {
      try {
        return new URL(argument);
      } catch (MalformedURLException e) {
        // Not a URL, try a file.
      }
    }
    try {
      return new File(argument).getAbsoluteFile().toURI().toURL();
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Adds the help actions to the Help menu.
   *
   * @param helpController The help controller.
   * @param helpMenu The Help menu.
   */
  protected void populateHelpMenu(HelpController helpController, SortMenu helpMenu) {
    helpMenu.add(helpController.getAboutAction());
  }
}
