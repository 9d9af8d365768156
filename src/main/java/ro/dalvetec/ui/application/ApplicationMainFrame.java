/*
 * Main window of a tool frame. It keeps its descriptor under the narrower descriptor type and
 * routes two MainWindow hooks: the editor font goes to the abstract applyFont, and each command
 * line argument is turned into a URL and opened. Subclasses supply applyFont.
 */
package ro.dalvetec.ui.application;

import java.awt.Font;
import java.io.IOException;
import java.net.URL;

import ro.dalvetec.exml.ExitHandler;
import ro.dalvetec.exml.StartupOptions;

/**
 * A main window of a tool frame (such as Compare Directories) that knows its descriptor as
 * {@link #descriptor}; fonts chosen for the editors reach it through {@link #applyFont(Font)}.
 */
public abstract class ApplicationMainFrame extends MainWindow {

  /**
   * The descriptor the frame was started with (the same as {@link #frameDescriptor}).
   */
  protected final ApplicationMainFrameDescriptor descriptor;

  /**
   * Constructor.
   *
   * @param descriptor The frame descriptor.
   * @param exitHandler The handler of the exit.
   * @param startupOptions The start-up options, may be <code>null</code>.
   * @param statusListener Told about the progress of building the frame, may be <code>null</code>.
   * @param closeAllOnStartup Passed to the main window.
   * @param invisible <code>true</code> if the frame is not shown at start.
   * @param args The command line arguments.
   */
  public ApplicationMainFrame(ApplicationMainFrameDescriptor descriptor, ExitHandler exitHandler,
      StartupOptions startupOptions, StatusListener statusListener, boolean closeAllOnStartup,
      boolean invisible, String[] args) {
    super(descriptor, exitHandler, startupOptions, statusListener, closeAllOnStartup, invisible, args);
    // This is the same object the superclass received, kept with the descriptor type so subclasses
    // need no cast.
    this.descriptor = descriptor;
  }

  /**
   * Forwards the editor font to {@link #applyFont(Font)}.
   */
  @Override
  protected void setEditorFont(Font font) {
    applyFont(font);
  }

  /**
   * Opens each argument (a path or URL) through {@link #open(URL)}.
   */
  @Override
  protected void processArguments(String[] arguments) {
    for (String argument : arguments) {
      URL url = toURL(argument);
      // An argument that toURL cannot turn into a URL is skipped without a message.
      if (url != null) {
        try {
          open(url);
        } catch (IOException e) {
          // A failed open is handed to handleOpen with the same URL instead of ending the loop, so
          // the remaining arguments still open.
          handleOpen(url);
        }
      }
    }
  }

  /**
   * Fills the Help menu of the frame.
   *
   * @param helpController The help actions.
   * @param helpMenu The menu.
   */
  protected void addHelpMenuItems(ro.dalvetec.exml.controllers.HelpController helpController,
      ro.dalvetec.ui.application.menu.SortMenu helpMenu) {
    // Passes straight to populateHelpMenu; a subclass overrides this to change its own Help menu.
    populateHelpMenu(helpController, helpMenu);
  }

  /**
   * Applies the font chosen for the editors to the frame content.
   *
   * @param font The font.
   */
  protected abstract void applyFont(Font font);
}
