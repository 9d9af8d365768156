/*
 * Gives the rest of the code one shared entry point to the running program: dialogs, event-thread
 * helpers, editor and project hooks, and results reporting. A static singleton is created lazily
 * as this plain class, unless the host installs a subclass first through setInstance. Every dialog
 * method goes through onEdt, so it may be called from any thread and blocks until the user
 * answers. In this base class, editor, view and project operations are mostly logged no-ops that
 * return null, false or 0. Problems and results are shown as error dialogs, and the editor manager
 * and scope resources stay null until the host sets them.
 */
package ro.dalvetec.exml;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * The running program as the rest of the code sees it: its dialogs, its threads, its editors and
 * the managers it creates. The program installs its own instance at start; without one, a plain
 * instance shows the dialogs over the active window and has no editors.
 */
public class Application {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(Application.class.getName());

  /**
   * i18n
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * The installed instance.
   */
  private static Application instance;

  /**
   * @return The running program.
   */
  public static synchronized Application getInstance() {
    // Lazily creates a plain instance if none was installed. Code that calls this before
    // setInstance keeps the plain instance, because setInstance replaces the field but not
    // references already handed out.
    if (instance == null) {
      instance = new Application();
    }
    return instance;
  }

  /**
   * Installs the running program.
   *
   * @param application The program.
   */
  public static synchronized void setInstance(Application application) {
    // Replaces the instance without checks; passing null makes the next getInstance create a new
    // plain instance.
    instance = application;
  }

  /**
   * @return The frame the dialogs are shown over, <code>null</code> if there is none.
   */
  public Frame getParentFrame() {
    // Starts from the window that currently has keyboard focus, which may be a dialog instead of a
    // frame.
    Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    if (active != null) {
      Window owner = active;
      // Walks the owner chain up to the first Frame. For example, a focused dialog owned by a
      // dialog owned by the main frame resolves to the main frame.
      while (owner != null && !(owner instanceof Frame)) {
        owner = owner.getOwner();
      }
      if (owner != null) {
        return (Frame) owner;
      }
    }
    // When no window is active or no owner is a Frame, the first visible frame in the order
    // Frame.getFrames returns is used.
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++) {
      if (frames[i].isVisible()) {
        return frames[i];
      }
    }
    // A null parent makes JOptionPane use its default shared frame.
    return null;
  }

  /**
   * @return <code>true</code> if the caller runs on the event dispatch thread.
   */
  public boolean isEventDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }

  /**
   * Runs later on the event dispatch thread.
   *
   * @param runnable What to run.
   */
  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  /**
   * Runs on the event dispatch thread and waits for the end.
   *
   * @param runnable What to run.
   */
  public void invokeAndWait(Runnable runnable) {
    // On the event dispatch thread the runnable runs directly, because
    // SwingUtilities.invokeAndWait throws an Error when called from that thread.
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      try {
        SwingUtilities.invokeAndWait(runnable);
      } catch (InterruptedException e) {
        // Restores the interrupt flag so the caller can still see it; the runnable may then not
        // have run.
        Thread.currentThread().interrupt();
      } catch (InvocationTargetException e) {
        // An exception thrown by the runnable is logged rather than rethrown, so the caller
        // returns normally.
        logger.error(String.valueOf(e.getCause()), e.getCause());
      }
    }
  }

  /**
   * Runs a dialog on the event dispatch thread and returns its result.
   */
  private <T> T onEdt(final java.util.function.Supplier<T> dialog) {
    // Runs the dialog on the event dispatch thread and hands its value back to the calling thread
    // through the one-element array, since the lambda cannot assign a local variable.
    if (SwingUtilities.isEventDispatchThread()) {
      return dialog.get();
    }
    final Object[] result = new Object[1];
    invokeAndWait(new Runnable() {
      @Override
      public void run() {
        result[0] = dialog.get();
      }
    });
    @SuppressWarnings("unchecked")
    T t = (T) result[0];
    // The value is null if the wait was interrupted or the dialog threw an exception, because
    // result[0] was never set.
    return t;
  }

  /**
   * Shows a message.
   */
  private void showMessage(final String message, final String title, final int type) {
    // The supplier returns null only because onEdt needs a value; all message dialogs share this
    // path.
    onEdt(() -> {
      JOptionPane.showMessageDialog(getParentFrame(), message, title, type);
      return null;
    });
  }

  /**
   * Shows an error message.
   *
   * @param message The message.
   */
  public void showErrorMessage(String message) {
    showErrorMessage(message, messages.getString("Error"));
  }

  /**
   * Shows an error message.
   *
   * @param message The message.
   * @param title The dialog title.
   */
  public void showErrorMessage(String message, String title) {
    showMessage(message, title, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Shows an error message with the details of an exception.
   *
   * @param message The message.
   * @param title The dialog title.
   * @param details The details, shown below the message.
   */
  public void showErrorMessage(final String message, final String title, final String details) {
    // Without details, this falls back to the plain error dialog instead of showing an empty text
    // area.
    if (details == null || details.isEmpty()) {
      showErrorMessage(message, title);
    } else {
      onEdt(() -> {
        // The details go in a read-only area of 8 rows by 60 columns inside a scroll pane, so a
        // long stack trace does not grow the dialog.
        JTextArea detailsArea = new JTextArea(details, 8, 60);
        detailsArea.setEditable(false);
        JOptionPane.showMessageDialog(getParentFrame(),
            new Object[] {message, new JScrollPane(detailsArea)}, title, JOptionPane.ERROR_MESSAGE);
        return null;
      });
    }
  }

  /**
   * Shows an error message with the stack of an exception.
   *
   * @param message The message.
   * @param title The dialog title.
   * @param t The exception.
   */
  public void showErrorMessage(String message, String title, Throwable t) {
    // The exception is logged before the dialog blocks, so it is recorded even if the dialog is
    // never answered.
    logger.error(message, t);
    showErrorMessage(message, title, stackTrace(t));
  }

  /**
   * Shows an exception.
   *
   * @param t The exception.
   */
  public void showErrorMessage(Throwable t) {
    // Exceptions without a message, such as a bare NullPointerException, use toString, so the
    // dialog still names the exception class.
    showErrorMessage(t.getMessage() != null ? t.getMessage() : t.toString(), messages.getString("Error"), t);
  }

  /**
   * @return The stack of the exception, <code>null</code> for none.
   */
  private static String stackTrace(Throwable t) {
    // Returning null here lets the details overload show the plain error dialog.
    if (t == null) {
      return null;
    }
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /**
   * Shows a warning.
   *
   * @param message The message.
   * @param title The dialog title, <code>null</code> for the default one.
   */
  public void showWarningMessage(String message, String title) {
    // A null title falls back to the translated "Warning" text.
    showMessage(message, title != null ? title : messages.getString("Warning"), JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Shows a warning.
   *
   * @param message The message.
   */
  public void showWarningMessage(String message) {
    // The cast selects the String overload of showWarningMessage.
    showWarningMessage(message, (String) null);
  }

  /**
   * Shows an information.
   *
   * @param message The message.
   */
  public void showInfoMessage(String message) {
    showMessage(message, messages.getString("Information"), JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Asks a Yes/No/Cancel question.
   *
   * @param message The question.
   * @return {@link JOptionPane#YES_OPTION}, {@link JOptionPane#NO_OPTION} or
   * {@link JOptionPane#CANCEL_OPTION} (also when the dialog is closed).
   */
  public int showConfirmDialog(String message) {
    return showConfirmDialog(messages.getString("Confirm"), message);
  }

  /**
   * Asks a Yes/No/Cancel question.
   *
   * @param title The dialog title.
   * @param message The question.
   * @return {@link JOptionPane#YES_OPTION}, {@link JOptionPane#NO_OPTION} or
   * {@link JOptionPane#CANCEL_OPTION} (also when the dialog is closed).
   */
  public int showConfirmDialog(final String title, final String message) {
    Integer answer = onEdt(() -> JOptionPane.showConfirmDialog(
        getParentFrame(), message, title, JOptionPane.YES_NO_CANCEL_OPTION));
    // Closing the window returns CLOSED_OPTION (-1), which is reported as CANCEL_OPTION, so
    // callers only handle the three documented answers.
    return answer == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : answer;
  }

  /**
   * Asks a question with custom buttons.
   *
   * @param title The dialog title.
   * @param message The question.
   * @param buttonNames The button names.
   * @param buttonIds The id returned for each button.
   * @param checkboxMessage The text of a check box shown under the question, <code>null</code> for none.
   * @param cancelId The id returned when the dialog is closed.
   * @return The id of the pressed button and, at index 1, 1 if the check box was selected.
   */
  public int[] showComplexQuestionDialog(String title, String message, String[] buttonNames,
      int[] buttonIds, String checkboxMessage, int cancelId) {
    return showComplexDialog(title, message, buttonNames, buttonIds, checkboxMessage, cancelId,
        null, null, JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * Asks a question with custom buttons and a help link.
   *
   * @param title The dialog title.
   * @param message The question.
   * @param buttonNames The button names.
   * @param buttonIds The id returned for each button.
   * @param checkboxMessage The text of a check box, <code>null</code> for none.
   * @param cancelId The id returned when the dialog is closed.
   * @param linkText The text of the help link, <code>null</code> for none.
   * @param helpPageId The help page the link opens.
   * @param checkboxSelected The initial state of the check box.
   * @return The id of the pressed button and, at index 1, 1 if the check box was selected.
   */
  public int[] showComplexQuestionDialog(String title, String message, String[] buttonNames,
      int[] buttonIds, String checkboxMessage, int cancelId, String linkText, String helpPageId,
      boolean checkboxSelected) {
    // Builds the same dialog as the shorter overload, with the help link text added to the
    // content.
    return showComplexDialog(title, message, buttonNames, buttonIds, checkboxMessage, cancelId,
        linkText, helpPageId, JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * Shows a warning with custom buttons.
   *
   * @return The id of the pressed button and, at index 1, 1 if the check box was selected.
   * @see #showComplexQuestionDialog(String, String, String[], int[], String, int)
   */
  public int[] showComplexWarnDialog(String title, String message, String[] buttonNames,
      int[] buttonIds, String checkboxMessage, int cancelId) {
    return showComplexDialog(title, message, buttonNames, buttonIds, checkboxMessage, cancelId,
        null, null, JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Shows a warning with custom buttons, a help link and a preferred width.
   *
   * @param checkboxSelected The initial state of the check box.
   * @param width The preferred width of the message, in pixels.
   * @return The id of the pressed button and, at index 1, 1 if the check box was selected.
   */
  public int[] showComplexWarnDialog(String title, String message, String[] buttonNames,
      int[] buttonIds, String checkboxMessage, int cancelId, String linkText, String helpPageId,
      boolean checkboxSelected, int width) {
    // Shares the builder with the question dialogs, differing only in the warning message type.
    return showComplexDialog(title, message, buttonNames, buttonIds, checkboxMessage, cancelId,
        linkText, helpPageId, JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Shows a dialog with custom buttons.
   */
  private int[] showComplexDialog(final String title, final String message, final String[] buttonNames,
      final int[] buttonIds, final String checkboxMessage, final int cancelId, final String linkText,
      final String helpPageId, final int type) {
    return onEdt(() -> {
      // The check box and the link turn the message into a one-column panel; otherwise the message
      // string is passed to JOptionPane as it is.
      JCheckBox checkBox = checkboxMessage != null ? new JCheckBox(checkboxMessage) : null;
      Object content = message;
      if (checkBox != null || linkText != null) {
        JPanel panel = new JPanel(new java.awt.GridLayout(0, 1));
        panel.add(new javax.swing.JLabel(message));
        if (checkBox != null) {
          panel.add(checkBox);
        }
        if (linkText != null) {
          // The link is a plain label showing its text and, when given, the help page id in
          // parentheses.
          panel.add(new javax.swing.JLabel(linkText + (helpPageId != null ? " (" + helpPageId + ")" : "")));
        }
        content = panel;
      }
      // The first button name is the default choice; with no names, JOptionPane shows its default
      // buttons.
      int pressed = JOptionPane.showOptionDialog(getParentFrame(), content, title,
          JOptionPane.DEFAULT_OPTION, type, null, buttonNames, buttonNames.length > 0 ? buttonNames[0] : null);
      // Maps the pressed index to the caller's id. For example, with names {"Save","Discard"} and
      // ids {10,20}, pressing Discard gives index 1 and id 20, while closing gives -1 and returns
      // cancelId. Indexes beyond buttonIds also give cancelId.
      int id = pressed >= 0 && pressed < buttonIds.length ? buttonIds[pressed] : cancelId;
      // Index 1 is 1 only when a check box exists and was ticked, otherwise 0.
      return new int[] {id, checkBox != null && checkBox.isSelected() ? 1 : 0};
    });
  }

  /**
   * Shows a message in the status bar of the main frame.
   *
   * @param message The message.
   * @param messageType The type of the message.
   */
  public void showStatusMessage(String message, Object messageType) {
    // This base class has no status bar, so the message is only logged at info level and the type
    // is not used.
    logger.info(message);
  }

  /**
   * Shows a view of the main frame.
   *
   * @param viewKey The view key.
   * @param requestFocus <code>true</code> to give it the focus.
   */
  public void showDockableView(String viewKey, boolean requestFocus) {
    // Without a main frame, the request is only logged at debug level, so callers such as
    // showMoreDetailsAboutValidation show nothing.
    logger.debug("No main frame to show the view: " + viewKey);
  }

  /**
   * Opens a new untitled document in an editor.
   *
   * @param extension The file extension of the document kind.
   * @param contentType The content type.
   * @param content The content.
   * @param initialPage The page shown first.
   * @return The editor, <code>null</code> if there is no editor area.
   */
  public Object newEditor(String extension, String contentType, String content, String initialPage) {
    // Always null here; subclasses with an editor area return the editor.
    logger.warn("No editor area to open a new " + extension + " document");
    return null;
  }

  /**
   * Opens a document in the editor.
   *
   * @param url The document.
   * @return <code>true</code> if it opened.
   */
  public boolean openInEditor(URL url) {
    // Always false here, which also makes openAndShowLocation return false.
    logger.warn("No editor to open: " + url);
    return false;
  }

  /**
   * Opens a document in the editor and shows a location in it.
   *
   * @param dpi The document and the location.
   * @param requestFocus <code>true</code> to give the focus to the editor.
   * @return <code>true</code> if it opened.
   */
  public boolean openAndShowLocation(ro.dalvetec.document.DocumentPositionedInfo dpi,
      boolean requestFocus) {
    try {
      // The system id must be a full URL; only opening is delegated, and the location inside the
      // document is not used by this base class.
      return openInEditor(new URL(dpi.getSystemID()));
    } catch (java.net.MalformedURLException e) {
      logger.warn("Cannot open " + dpi.getSystemID());
      return false;
    }
  }

  /**
   * @return What loads the documents of the workspace for changes without an editor.
   */
  public ro.dalvetec.exml.resources.DocumentResourceFactory getDocumentResourceFactory() {
    // Each call returns a new factory; nothing is cached.
    return new ro.dalvetec.exml.resources.DocumentResourceFactory();
  }

  /**
   * Refreshes the files shown in the Project view. The application has no project view, so
   * there is nothing to refresh.
   *
   * @param file The file that changed.
   */
  public void refreshFilesInProject(ro.dalvetec.exml.project.ProjectFile file) {
    // No project view.
  }

  /**
   * @return The URL of the current project, <code>null</code> if there is none.
   */
  public URL getProjectURL() {
    return null;
  }

  /**
   * Gets the time stamp of a resource: the last modification of the open editor or of the file.
   *
   * @param systemId The system id of the resource.
   * @return The time stamp, 0 if unknown.
   */
  public long getTimeStamp(String systemId) {
    // A null id has no time stamp, and 0 means unknown.
    if (systemId == null) {
      return 0;
    }
    try {
      // Ids that parse as URLs go through the URL overload, so a URL that is not a file URL gives
      // 0.
      return getTimeStamp(new URL(systemId));
    } catch (java.net.MalformedURLException e) {
      // An id that is not a URL is treated as a local path, for example "C:/docs/a.xml";
      // File.lastModified returns 0 when the file does not exist.
      return new File(systemId).lastModified();
    }
  }

  /**
   * Gets the time stamp of a resource: the last modification of the file.
   *
   * @param url The resource.
   * @return The time stamp, 0 if unknown.
   */
  public long getTimeStamp(URL url) {
    if (url != null && "file".equals(url.getProtocol())) {
      try {
        // The URI route decodes escapes such as %20 into real path characters.
        return new File(url.toURI()).lastModified();
      } catch (Exception e) {
        // If the URL cannot become a URI or a File, for example because it contains unescaped
        // spaces, its raw path is used instead, and that path still holds any escape sequences as
        // they are.
        return new File(url.getPath()).lastModified();
      }
    }
    // Only file URLs have a time stamp here; other protocols report 0.
    return 0;
  }

  /**
   * The main files of the project, shared by the editors.
   */
  private final ro.dalvetec.exml.masterfiles.MasterFilesSupport masterFilesSupport =
      new ro.dalvetec.exml.masterfiles.MasterFilesSupport();

  /**
   * Resolves the map context of DITA documents; set by the DITA Maps Manager.
   */
  private ro.dalvetec.ecss.dita.mapeditor.DitaMapContextResolver ditaMapContextResolver;

  /**
   * @return The main files of the project.
   */
  public ro.dalvetec.exml.masterfiles.MasterFilesSupport getMasterFilesSupport() {
    // A single instance created with the Application and shared by every caller.
    return masterFilesSupport;
  }

  /**
   * @return The resolver of the map context of DITA documents, or null when there is no DITA Maps
   *         Manager.
   */
  public ro.dalvetec.ecss.dita.mapeditor.DitaMapContextResolver getDITAMapContextResolver() {
    // Stays null until setDITAMapContextResolver is called.
    return ditaMapContextResolver;
  }

  /**
   * @param resolver The resolver of the map context of DITA documents.
   */
  public void setDITAMapContextResolver(ro.dalvetec.ecss.dita.mapeditor.DitaMapContextResolver resolver) {
    this.ditaMapContextResolver = resolver;
  }

  /**
   * @return The presenter of the files comparisons of the application, or <code>null</code> when
   *         the application has none of its own and the Compare Files window is used.
   */
  public ro.dalvetec.diff.ui.DiffFilePresenter getDiffFilePresenter() {
    // Null here, so callers use the Compare Files window.
    return null;
  }

  /**
   * Shows a message among the results of a tab.
   *
   * @param tabTitle The title of the tab.
   * @param message The message.
   */
  public void addResult(String tabTitle, String message) {
    // Without a results view, each result pops up an error dialog titled with the tab title.
    showErrorMessage(message, tabTitle);
  }

  /**
   * Reports a problem found by an operation; without a results view the problem is shown in a
   * message dialog.
   *
   * @param tabTitle The title of the results.
   * @param info The problem.
   * @param category The category of the problem.
   * @param showView <code>true</code> to show the results.
   * @param clearPrevious <code>true</code> to clear the earlier results of the category.
   */
  public void addProblemResult(String tabTitle, ro.dalvetec.document.DocumentPositionedInfo info,
      ro.dalvetec.exml.editor.ProblemCategory category, boolean showView, boolean clearPrevious) {
    // Only the problem's message is shown; the position, category and both flags are not used by
    // this base class.
    showErrorMessage(info.getMessage(), tabTitle);
  }

  /**
   * Replaces the problems of a results tab; without a results view the problems are shown in a
   * message dialog.
   *
   * @param tabTitle The title of the results.
   * @param problems The problems, <code>null</code> or empty to clear the tab.
   * @param category The category of the problems.
   */
  public void updateProblemResults(String tabTitle,
      java.util.List<ro.dalvetec.document.DocumentPositionedInfo> problems,
      ro.dalvetec.exml.editor.ProblemCategory category) {
    // A null or empty list shows nothing, because there is no tab to clear.
    if (problems != null && !problems.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      for (ro.dalvetec.document.DocumentPositionedInfo info : problems) {
        // All messages are joined into one dialog, one per line; the trim removes the trailing
        // newline.
        sb.append(info.getMessage()).append('\n');
      }
      showErrorMessage(sb.toString().trim(), tabTitle);
    }
  }

  /**
   * @return The preferences page shown, told to show the options again when they change; the
   *         application shows the preferences in a modal dialog, so there is nothing to refresh
   *         while an operation runs.
   */
  public PreferencePagePresenter getPreferencePagePresenter() {
    // The presenter does nothing when called, since no preferences page stays open here.
    return () -> {
      // No preferences page stays open.
    };
  }

  /**
   * The editors of the application, set by the host that opens them.
   */
  private ro.dalvetec.exml.editor.EditorManager2 editorManager;

  /**
   * Lists the resources of the search and refactoring scopes, set by the host.
   */
  private ro.dalvetec.exml.editor.ScopeResult resourceManagerFactory;

  /**
   * @return The editors of the application, <code>null</code> before the host sets them.
   */
  public ro.dalvetec.exml.editor.EditorManager2 getEditorManager() {
    return editorManager;
  }

  /**
   * Finds the open editor page of a document a validation reads, so that its unsaved content is
   * validated.
   *
   * @param url The document location.
   * @return The page, <code>null</code> if no open editor holds the document.
   */
  public ro.dalvetec.exml.editor.validate.EditorPage2 getValidationEditor(URL url) {
    // Before the host sets the editor manager, no editor can be found, so validation reads the
    // saved document.
    if (url == null || editorManager == null) {
      return null;
    }
    // Editors are looked up by the URL's external form, so the URL must be spelled the same way
    // the editor was opened.
    ro.dalvetec.exml.editor.EditorHandle handle = editorManager.findEditor(url.toExternalForm());
    if (handle != null && handle.isOpen()) {
      // The editor itself may be a validation page; otherwise a BaseEditor's current page is
      // tried. A closed handle or any other editor type gives null.
      Object editor = handle.getEditor(false);
      if (editor instanceof ro.dalvetec.exml.editor.validate.EditorPage2) {
        return (ro.dalvetec.exml.editor.validate.EditorPage2) editor;
      }
      if (editor instanceof ro.dalvetec.exml.editor.BaseEditor) {
        Object page = ((ro.dalvetec.exml.editor.BaseEditor) editor).getCurrentPage();
        if (page instanceof ro.dalvetec.exml.editor.validate.EditorPage2) {
          return (ro.dalvetec.exml.editor.validate.EditorPage2) page;
        }
      }
    }
    return null;
  }

  /**
   * Shows the details of the last validation: the view of its results.
   */
  public void showMoreDetailsAboutValidation() {
    // Relies on showDockableView, which only logs in this base class.
    showDockableView("Results", true);
  }

  /**
   * @param editorManager The editors of the application.
   */
  public void setEditorManager(ro.dalvetec.exml.editor.EditorManager2 editorManager) {
    this.editorManager = editorManager;
  }

  /**
   * @return Lists the resources of the search and refactoring scopes, <code>null</code> before the
   *         host sets it.
   */
  public ro.dalvetec.exml.editor.ScopeResult getResourceManagerFactory() {
    return resourceManagerFactory;
  }

  /**
   * @param resourceManagerFactory Lists the resources of the search and refactoring scopes.
   */
  public void setResourceManagerFactory(ro.dalvetec.exml.editor.ScopeResult resourceManagerFactory) {
    this.resourceManagerFactory = resourceManagerFactory;
  }

  /**
   * @return Chooses the encoding of a file whose encoding cannot be detected: the given default,
   *         without asking.
   */
  public ro.dalvetec.basic.xml.encoding.EncodingChooser getEncodingChooser() {
    // Never asks the user; it always returns the caller's default encoding, and the system id is
    // not used.
    return (systemID, defaultEncoding) -> defaultEncoding;
  }
}
