package ro.dalvetec.exml.editor;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.DPIDetailedExceptionUtil;
import ro.dalvetec.ecss.component.ui.panel.clipboard.ClipboardPanelBase;
import ro.dalvetec.exml.Application;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Helper for reading and writing the clipboard contents.
 */
public class ClipboardHelper extends ClipboardPanelBase {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(ClipboardHelper.class.getName());

  /**
   * Localized messages.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * The clipboard contents.
   */
  private Transferable clipboardContents = null;

  /**
   * A ClipboardHelper that reads clipboard content on demand 
   * and saves it for later reuse.
   */
  public ClipboardHelper() {
    super ();
  }

  /**
   * Triggers a fetching of the contents from clipboard.
   * Subsequent calls will return the cached copy.
   * @return the clipboard contents.
   */
  public final Transferable getClipboardContents () {
    // Errors are shown on this path. A failed read leaves the cache empty, so the next call reads
    // again.
    return getOrLoadContents(true);
  }

  /**
   * @param showErrorMessages <code>true</code> to show error messages.
   * @return The current stored or newly loaded content. 
   */
  protected Transferable getOrLoadContents(boolean showErrorMessages) {
    // A successful read is cached for the life of this instance. Later changes to the system
    // clipboard are not seen.
    if (clipboardContents == null) {
      clipboardContents = ClipboardHelper.readSystemClipboard(showErrorMessages);
    }
    return clipboardContents;
  }
  
  /**
   * Get the resource URL from the clipboard.
   *
   * @param showErrorMessages <code>true</code> to show error messages.
   * @return The detected resource from the clipboard or <code>null</code>.
   */
  public List<URL> getClipboardUrls(boolean showErrorMessages){

    List<URL> clipboardUrls = null;
    // The flag only controls whether errors are shown. Cached contents are reused either way.
    Transferable clipboardContentLoc = this.getOrLoadContents(showErrorMessages);
    if (clipboardContentLoc != null) {
      try {
        clipboardUrls = ClipboardUrls.extractUrls(clipboardContentLoc);
      } catch (MalformedURLException mue){
        if (logger.isDebugEnabled()) {
          logger.debug(mue, mue);
        }
        clipboardUrls = null;
      } catch (IOException | UnsupportedFlavorException e) {
        if (logger.isDebugEnabled()) {
          logger.debug(e, e);
        }
        clipboardUrls = null;
        // The dialog appears only when messages were requested.
        if (showErrorMessages) {
          Application.getInstance().showErrorMessage(
              messages.getString("Exception_while_managing_clipboard"),
              messages.getString("Error"),
              DPIDetailedExceptionUtil.getDetailedExceptionStackTrace(e));
        }
      }

     }
    return clipboardUrls;
  }

  /**
   * Sets the given contents in the system clipboard.
   * @param contents The contents.
   * @param owner The transferable owner - a listener for for associated events.
   */
  public static void setClipboardContents(Transferable contents, ClipboardOwner owner){
    Toolkit toolkit = null;
    try {
      // The default toolkit throws HeadlessException without a display. setContents throws
      // IllegalStateException while the clipboard is unavailable.
      toolkit = Toolkit.getDefaultToolkit();
      Clipboard clipboard = toolkit.getSystemClipboard();
      clipboard.setContents (contents, owner);
    } catch (HeadlessException | java.lang.IllegalStateException e) {
      if (logger.isDebugEnabled()) {
        logger.debug(e, e);
      }
      // Unlike readSystemClipboard, a failed write always shows the error.
      Application.getInstance().showErrorMessage(
          new StringBuilder()
          .append(messages.getString("Exception_while_managing_clipboard"))
          .append('\n')
          .append(messages.getString("Clipboard_currently_unavailable"))
          .toString(),
          messages.getString("Error"),
          DPIDetailedExceptionUtil.getDetailedExceptionStackTrace(e));
    }
  }

  /**
   * Sets the content of the supplied transferable object in the given clipboard.
   * @param clipboard The systemClipboard. Passed since this may be costly.
   * @param contents The contents.
   * @param owner The transferable owner - a listener for for associated events.
   */
  public static void setSystemClipboard(Clipboard clipboard, Transferable contents, ClipboardOwner owner) {
    try {
      // A null clipboard is reported to the user without a stack trace, and nothing is set.
      if (clipboard != null) {
        clipboard.setContents (contents, owner);
      } else {
        Application.getInstance().showErrorMessage(
            new StringBuilder()
            .append(messages.getString("Exception_while_managing_clipboard"))
            .append('\n')
            .append(messages.getString("Clipboard_currently_unavailable"))
            .toString(),
            messages.getString("Error"));
      }
    }catch (java.lang.IllegalStateException e) {
      if (logger.isDebugEnabled()) {
        logger.debug(e, e);
      }
      Application.getInstance().showErrorMessage(
            new StringBuilder()
            .append(messages.getString("Exception_while_managing_clipboard"))
            .append('\n')
            .append(messages.getString("Clipboard_currently_unavailable"))
            .toString(),
            messages.getString("Error"),
            DPIDetailedExceptionUtil.getDetailedExceptionStackTrace(e));
    }
  }

  /**
   * Gets the content of the system clipboard.
   * @return the system clipboard's content.
   */
  public static Transferable getSystemClipboardContents() {
    // Failures here are only logged, and null is returned.
    return readSystemClipboard(false);
  }

  /**
   * Reads the content of the system clipboard and displays an error message optionally.
   * 
   * @param showMessages
   *          <code>true</code> to show error messages.
   * @return the system clipboard's content.
   */
  public static Transferable readSystemClipboard(boolean showMessages) {
    // Stays null when the clipboard cannot be read.
    Transferable contents = null;
    try {
      Toolkit toolkit = Toolkit.getDefaultToolkit();// get the default toolkit for the local AWT desktop
      Clipboard clipboard = toolkit.getSystemClipboard();// the system clipboard access is a costly operation
      contents = clipboard.getContents(null);
    } catch (HeadlessException | java.lang.IllegalStateException e) {
      if (logger.isDebugEnabled()) {
        logger.debug(e, e);
      }
      if (showMessages) {
        Application
            .getInstance()
            .showErrorMessage(
                new StringBuilder()
                    .append(messages.getString("Exception_while_managing_clipboard"))
                    .append('\n')
                    .append(messages.getString("Clipboard_currently_unavailable"))
                    .toString(),
                messages.getString("Error"),
                DPIDetailedExceptionUtil.getDetailedExceptionStackTrace(e));
      }
    }
    return contents;
  }
  
  /**
   * Reads the contents of an clipboard. 
   * 
   * @param sysClipboard The systemClipboard. Passed since this may be costly.
   * @return the clipboard's content.
   */
  public static Transferable readClipboard(Clipboard sysClipboard) {
    Transferable contents = null;
    try {
      // A null clipboard shows an error and returns null.
      if (sysClipboard != null) {
        contents = sysClipboard.getContents(null);
      } else {
        Application.getInstance().showErrorMessage(
            new StringBuilder()
            .append(messages.getString("Exception_while_managing_clipboard"))
            .append('\n')
            .append(messages.getString("Clipboard_currently_unavailable"))
            .toString(),
            messages.getString("Error"));
      }
    } catch (java.awt.HeadlessException | java.lang.IllegalStateException e) {
      if (logger.isDebugEnabled()) {
        logger.debug(e, e);
      }
      Application.getInstance().showErrorMessage(
          new StringBuilder()
          .append(messages.getString("Exception_while_managing_clipboard"))
          .append('\n')
          .append(messages.getString("Clipboard_currently_unavailable"))
          .toString(),
          messages.getString("Error"),
          DPIDetailedExceptionUtil.getDetailedExceptionStackTrace(e));
    }
    return contents;
  }
}
