package ro.dalvetec.ui.application;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicOptionPaneUI;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.BasicTextUtil;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.util.accessibility.AccessibilityUtil;
import ro.dalvetec.exml.ActionLink;
import ro.dalvetec.exml.DialogHandle;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.EdtRunner;
import ro.dalvetec.ui.UiUtil;

/**
 * Option pane that replaces JOptionPane for the application dialogs.
 *
 * @see javax.swing.JOptionPane
 */
@SuppressWarnings("serial")
public class MessageOptionPane extends JOptionPane {

  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(MessageOptionPane.class.getName());

  /**
   * Resource bundle.
   */
  protected static final Translator resources = I18nManager.getTranslator();

  /** Yes/No option. */
  public static final int YES_OPTION = JOptionPane.YES_OPTION;

  /** Yes/No option. */
  public static final int YES_NO_OPTION = JOptionPane.YES_NO_OPTION;

  /** Yes/No/Cancel option. */
  public static final int YES_NO_CANCEL_OPTION = JOptionPane.YES_NO_CANCEL_OPTION;

  /** No option (used on the return value). */
  public static final int NO_OPTION = JOptionPane.NO_OPTION;

  /** Cancel option (displayed for YES_NO_CANCEL_OPTION). */
  public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;

  /** Ok option. */
  public static final int OK_OPTION = JOptionPane.OK_OPTION;

  /** Ok/Cancel option. */
  public static final int OK_CANCEL_OPTION = JOptionPane.OK_CANCEL_OPTION;

  /** DEFAULT_OPTION (allows to use only the buttons that the user wrote). */
  public static final int DEFAULT_OPTION = JOptionPane.DEFAULT_OPTION;

  /** Return value from class method for ESC. */
  public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;

  /** Error message type. */
  public static final int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;

  /** Information message type. */
  public static final int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;

  /** Warning message type. */
  public static final int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;

  /** Question message type. */
  public static final int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;

  /** If set then ALT mnemonics will be forced whatever the look & feel. */
  private static boolean forceMnemonics = false;

  private static final Map<Integer, String> titlesByType;

  static {
    // Titles are translated in place and then frozen, so lookups never change after class
    // initialization.
    Map<Integer, String> myMap = new HashMap<>();
    myMap.put(PLAIN_MESSAGE, "Message");
    myMap.put(INFORMATION_MESSAGE, "Information");
    myMap.put(WARNING_MESSAGE, "Warning");
    myMap.put(ERROR_MESSAGE, "Error");
    myMap.put(QUESTION_MESSAGE, "Confirm");
    for (Map.Entry<Integer, String> e : myMap.entrySet()) {
      e.setValue(resources.getString(e.getValue()));
    }
    titlesByType = Collections.unmodifiableMap(myMap);
  }

  /**
   * A null or blank title falls back to the title for the message type; an unknown type gets the
   * generic "Title" text.
   */
  private static String titleOrDefault(String title, int messageType) {
    if (title == null || title.trim().isEmpty()) {
      title = titlesByType.getOrDefault(messageType, resources.getString("Title"));
    }
    return title;
  }
  
  /**
   * Obtain a "localized" string from UI default given a key, or return given string if not found.
   * 
   * @param key the optional key to try to look up in {@link UIDefaults}
   * @param defaultString the default as usual in {@link ro.dalvetec.i18n.Translator}, if not found
   * @return either localized string or default string, not <code>null</code> if default NOT null
   */
  private static String uiString(String key, String defaultString) {
    // Looks the key up for the top window's locale, or the default locale when there is no top
    // window. A missing or blank value falls back to the translator. Returns null only when no
    // value is found and defaultString is null.
    String ret = null;
    if (null != key) {
      Component top = topWindow();
      ret = UIManager.getString(key, null == top ? Locale.getDefault() : top.getLocale());
    }
    if ((null == ret || ret.trim().isEmpty()) && null != defaultString) {
      ret = resources.getString(defaultString);
    }
    return ret;
  }

  /** Prompting for input dialog title */
  private static String inputDialogTitle() {
    return uiString("OptionPane.inputDialogTitle", "Input");
  }

  /** Message dialog title */
  private static String messageDialogTitle() {
    return uiString("OptionPane.messageDialogTitle", "Message");
  }

  /** Dialog title for a "confirm" dialog */
  private static String confirmDialogTitle() {
    return uiString("OptionPane.titleText", "Confirm");
  }

  /*
   * Logs a warning for a null or empty message and replaces null with the "null" text.
   */
  private static Object checkMessage(Object message) {
    // Null becomes the text "null". An empty CharSequence is logged but passed through unchanged.
    // The new Exception only records the caller's stack in the log.
    if (message == null
        || (message instanceof CharSequence && ((CharSequence) message).length() == 0)) {
      LOGGER.warn("Null/no message to display.", new Exception());
      message = message == null ? "null" : message;
    }
    return message;
  }

  private static Component topWindow() {
    return ApplicationDialog.getTopWindow();
  }

  /**
   * Activate the simplest messenger.
   *
   * @param message The message to show.
   * @param type The type of the message:
   *          {@link #ERROR_MESSAGE} <br/> {@link #INFORMATION_MESSAGE} <br/> {@link #WARNING_MESSAGE}
   *          <br/> {@link #QUESTION_MESSAGE} <br/> {@link #PLAIN_MESSAGE}
   */
  public static void showSimpleMessage(Object message, int type) {
    showMessage(message, null, type);
  }

  /**
   * Activate the messenger with type. Mostly we don't want title.
   *
   * @param message The message to show.
   * @param title The title. If null use the default title for the message type.
   * @param messageType one of: <br/> {@link javax.swing.JOptionPane#ERROR_MESSAGE} <br/>
   *          {@link JOptionPane#INFORMATION_MESSAGE} <br/> {@link JOptionPane#WARNING_MESSAGE} <br/>
   *          {@link JOptionPane#QUESTION_MESSAGE}<br/> {@link javax.swing.JOptionPane#PLAIN_MESSAGE}
   * @see #showMessageFull
   */
  public static void showMessage(Object message, String title, int messageType) {
    showMessageFull(message, title, messageType, null);
  }

  /**
   * Short for {@link #showMessageWithDetails(Object, String, int, String, String)} with the
   * "detailsTitle" parameter as null.
   */
  public static void showMessageFull(Object message, String title, int messageType, String details) {
    showMessageWithDetails(message, title, messageType, details, null);
  }

  /**
   * Activate the messenger with a custom message type.<br/>
   *
   * Mostly we don't want title.<br/>
   *
   * When details are given, a link that shows them is added below the message.
   *
   * @param message The message to show.
   * @param title Dialog title.
   * @param messageType Message type.
   * @param detailsContents Detailed message.
   * @param detailsTitle Details title.
   * @see #showMessage
   */
  public static void showMessageWithDetails(Object message, String title, int messageType,
      final String detailsContents, String detailsTitle) {
    message = checkMessage(message);

    Object displayObject;
    // Only String messages are trimmed and password-filtered; other objects are shown as given.
    if (message instanceof String) {
      String resultedMsg = ((String) message).trim();
      resultedMsg = URLUtil.filterPasswords(resultedMsg);
      displayObject = resultedMsg;
    } else {
      displayObject = message;
    }
    // The details link is added only for non-blank details.
    if (detailsContents != null && !detailsContents.trim().isEmpty()) {
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 1;
      c.gridheight = 1;
      c.weightx = 1;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(11, 0, 11, 0);

      if (detailsTitle == null || detailsTitle.trim().isEmpty()) {
        detailsTitle = resources.getString("Details") + "...";
      }

      panel.add(new ActionLink(detailsTitle) {
        @Override
        protected void performAction() {
          HelpLinks.showDetails(detailsContents);
        }
      }, c);

      Object wrappedMessage = wrapMessageForDisplay(displayObject);
      // JOptionPane stacks array elements vertically, so the message appears above the details
      // link.
      displayObject = new Object[] {wrappedMessage, panel};
    } else {
      displayObject = new Object[] {wrapMessageForDisplay(displayObject)};
    }
    // The array passes unchanged through the later checks and wrapping, because those only act on
    // null and text.
    showOptionDialog2(displayObject,
        title,
        JOptionPane.DEFAULT_OPTION,
        messageType,
        null,
        (Object[]) null);

  }

  /**
   * Shows information message.
   *
   * @param message The message to show.
   */
  public static void showInfoMessage(Object message) {
    showMessage(message, messageDialogTitle(), INFORMATION_MESSAGE);
  }

  /**
   * Short for {@link #showChoiceDialogWithIcon(Object, String, int, Icon, Object[], Object)} without
   * icon.
   *
   * @param message The message text.
   * @param title The title to show.
   * @param messageType Message type.
   * @param selectionValues Selection values.
   * @param initialSelectionValue Initial selection.
   * @return JOptionPane output.
   * @throws HeadlessException If GraphicsEnvironment.isHeadless() returns true.
   */
  public static Object showChoiceDialog(Object message, String title, int messageType,
      Object[] selectionValues,
      Object initialSelectionValue) throws HeadlessException {
    return showChoiceDialogWithIcon(message, title, messageType, null,
        selectionValues, initialSelectionValue);
  }

  /**
   * Shows a dialog that prompts the user for input. Returns null if the dialog is cancelled or
   * closed.
   *
   * @param message The message text.
   * @param title The title to show.
   * @param messageType Message type.
   * @param icon Dialog icon.
   * @param selectionValues Selection values.
   * @param initialSelectionValue Initial selection.
   * @return JOptionPane output.
   * @throws HeadlessException If GraphicsEnvironment.isHeadless() returns true.
   */
  public static Object showChoiceDialogWithIcon(
      Object message,
      String title,
      int messageType,
      Icon icon,
      Object[] selectionValues,
      Object initialSelectionValue) throws HeadlessException {
    return showChoiceDialogInParent(
        topWindow(),
        message,
        title,
        messageType,
        icon,
        selectionValues,
        initialSelectionValue);
  }

  /**
   * Prompts the user for a string input.
   *
   * @param message The message.
   * @param title The dialog title.
   * @param messageType The message type:
   *          {@link #ERROR_MESSAGE} <br/> {@link #INFORMATION_MESSAGE} <br/> {@link #WARNING_MESSAGE}
   *          <br/> {@link #QUESTION_MESSAGE} <br/> {@link #PLAIN_MESSAGE}
   * @return The entered text, or null if the Cancel is chosen or the dialog is closed.
   * @throws HeadlessException If GraphicsEnvironment.isHeadless() returns true.
   */
  public static String showTextInput(Object message, String title, int messageType)
      throws HeadlessException {

    message = checkMessage(message);

    Object displayObject;
    if (message instanceof String) {
      displayObject = URLUtil.filterPasswords((String) message);
    } else {
      displayObject = message;
    }
    displayObject = wrapMessageForDisplay(displayObject);

    Component parentComponent = topWindow();
    // A parent that is not showing is dropped, so JOptionPane falls back to its shared root frame.
    if (parentComponent != null && !parentComponent.isShowing()) {
      parentComponent = null;
    }
    String answer = JOptionPane.showInputDialog(
        parentComponent,
        displayObject,
        titleOrDefault(title, messageType),
        messageType);
    return answer;
  }

  /**
   * Prompts the user for input in a blocking dialog, with the given initial value.
   * <p>
   * Short hand for showInputDialog with a question_message type.
   *
   * @param message The message.
   * @param initialSelectionValue The initial selection value.
   * @return The string value.
   * @throws HeadlessException If GraphicsEnvironment.isHeadless() returns true.
   */
  public static String showInputDialog(Object message, Object initialSelectionValue)
      throws HeadlessException {
    return (String) showChoiceDialog(
        message,
        inputDialogTitle(),
        JOptionPane.QUESTION_MESSAGE,
        null,
        initialSelectionValue);
  }

  /**
   * Shows a plain-message dialog requesting input from the user, with the input value returned as
   * a string.
   *
   * @param message The message
   * @param title The title
   * @param initialSelectionValue The initial selection value
   * @return The string value
   * @throws HeadlessException If GraphicsEnvironment.isHeadless() returns true.
   */
  public static String showInputWithTitle(Object message, String title, Object initialSelectionValue)
      throws HeadlessException {
    return (String) showChoiceDialog(
        message,
        title,
        JOptionPane.PLAIN_MESSAGE,
        null,
        initialSelectionValue);
  }

  /**
   * Shows a confirmation dialog - mostly we don't want title.
   *
   * @param message The message.
   * @param optionType The option type.
   * @return Return value from class method if YES, NO, CANCEL, or OK is chosen.
   * @throws HeadlessException If GraphicsEnvironment.isHeadless() returns true.
   */
  public static int showConfirmOfType(Object message, int optionType) throws HeadlessException {
    return showConfirm(message, null, optionType);
  }

  /**
   * Shows a confirmation dialog. The type of the message is {@link #QUESTION_MESSAGE}.
   * <p>
   * Mostly we don't want default title.
   *
   * @param message The message.
   * @param title The message title.
   * @param optionType The option type.
   * @return Return value from class method if YES, NO, CANCEL, or OK is chosen.
   * @see #showConfirmOfType(Object, int)
   * @throws HeadlessException If GraphicsEnvironment.isHeadless() returns true.
   */
  public static int showConfirm(Object message, String title, int optionType) throws HeadlessException {
    return showConfirmWithOptions(message, title, optionType, JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * Shows a confirmation dialog, let user choose an option.
   *
   * @param message The message.
   * @param title The message title.
   * @param optionType The option type.
   * @param messageType The message type.
   * @return Return value from class method if YES, NO, CANCEL, or OK is chosen.
   * @throws HeadlessException If GraphicsEnvironment.isHeadless() returns true.
   */
  public static int showConfirmWithOptions(Object message, String title, int optionType, int messageType)
      throws HeadlessException {
    return showConfirmWithIcon(message, title, optionType, messageType, null);
  }

  /**
   * Shows a confirmation dialog, let user choose an option using an icon.
   *
   * @param message The message.
   * @param title The message title.
   * @param optionType The option type.
   * @param messageType The message type.
   * @param icon The dialog icon.
   * @return Return value from class method if YES, NO, CANCEL, or OK is chosen.
   * @throws HeadlessException If GraphicsEnvironment.isHeadless() returns true.
   */
  public static int showConfirmWithIcon(Object message, String title, int optionType, int messageType,
      Icon icon)
      throws HeadlessException {
    if (title == null || title.trim().isEmpty()) {
      title = resources.getString("Confirm");
    }
    return showOptionDialogFull(
        message,
        title,
        optionType,
        messageType,
        icon,
        null,
        null);
  }

  /**
   * Shows a dialog that gives the user a number of options. Opens a modal dialog. The number of
   * choices is determined by the optionType parameter, which must have one of the following values:
   * JOptionPane.YES_NO_OPTION <br/> JOptionPane.YES_NO_CANCEL_OPTION <br/> JOptionPane.OK_CANCEL_OPTION
   * <br/> These have the traditional values YES/NO/CANCEL or OK/CANCEL.
   *
   * @param message The message.
   * @param title The title.
   * @param optionType The option type.
   * @param messageType The message type.
   * @param options The text for each option.
   * @param initialValue The initial value (default option?).
   * @return The index of the selected option, the chosen option value when no options are given,
   *         or {@link #CLOSED_OPTION}.
   * @throws HeadlessException If GraphicsEnvironment.isHeadless() returns true.
   */
  public static int showOptionDialog2(Object message, String title, int optionType,
      int messageType, Object[] options,
      Object initialValue)
      throws HeadlessException {
    return showOptionDialogFull(message, title, optionType, messageType, null, options, initialValue);
  }

  /**
   * Shows a dialog with options. Opens a modal dialog.
   *
   * @param message The message.
   * @param title The message title.
   * @param optionType The option type.
   * @param messageType The message type.
   * @param icon The icon.
   * @param options The options.
   * @param initialValue The initial value.
   * @return a valid option.
   * @throws HeadlessException If GraphicsEnvironment.isHeadless() returns true.
   */
  public static int showOptionDialogFull(Object message, String title, int optionType,
      int messageType,
      Icon icon, Object[] options,
      Object initialValue) throws HeadlessException {
    // Passwords are filtered before wrapping, because wrapping can turn the string into a panel
    // that the filter no longer reaches.
    if (message instanceof String) {
      message = URLUtil.filterPasswords((String) message);
    }

    return runDialog(wrapMessage(message, false, false),
        title, optionType, messageType, icon, options, initialValue);
  }

  private static int runDialog(Object message, String title, int optionType,
      int messageType, Icon icon, Object[] options,
      Object initialValue) {
    return createOptionDialog(
        message,
        title,
        optionType,
        messageType,
        icon,
        options,
        initialValue).run();
  }

  /**
   * Creates an option dialog.
   *
   * @param message The message.
   * @param title The title.
   * @param optionType The option type.
   * @param messageType The message type.
   * @param icon The icon.
   * @param options The options.
   * @param initialValue The initial value.
   * @return The handle dialog.
   */
  public static DialogHandle createOptionDialog(Object message, String title, int optionType,
      int messageType, Icon icon, Object[] options,
      Object initialValue) {
    message = checkMessage(message);

    Object displayObject;
    if (message instanceof String) {
      displayObject = URLUtil.filterPasswords((String) message);
    } else {
      displayObject = message;
    }
    displayObject = wrapMessageForDisplay(displayObject);

    final MessageOptionPane pane = new MessageOptionPane(
        displayObject,
        messageType,
        optionType,
        icon,
        options,
        initialValue);

    Component parent = topWindow();
    pane.setInitialValue(initialValue);
    // Orientation comes from the top window even when it is hidden, and from the root frame only
    // when there is no top window.
    pane.setComponentOrientation(((parent == null) ? getRootFrame() : parent).getComponentOrientation());

    Component showComponent = parent;
    // A hidden or non-displayable parent is replaced by null, which makes the dialog use the root
    // frame.
    if (parent != null && (!parent.isShowing() || !parent.isDisplayable())) {
      showComponent = null;
    }

    final JDialog dialog = pane.createDialog(showComponent, titleOrDefault(title, messageType));
    UiUtil.initDialog(dialog, false);

    // Mnemonic keys are bound on Windows, or anywhere once setForceMnemonics(true) has been
    // called.
    if (PlatformDetector.isWin() || forceMnemonics) {
      // Mnemonics on Windows or when forced.
      enableMnemonics(dialog);
    }

    // Arrow-key button navigation is added on every platform except macOS.
    if (!PlatformDetector.isMacOS()) {
      addArrowFocusKeys(dialog);
    }

    pane.selectInitialValue();

    return new DialogHandle() {

      @Override
      public int run() {

        // The focus policy is installed only when the dialog is run, not when the handle is
        // created.
        installFocusPolicy(dialog);

        dialog.pack();
        // The option pane dialog is modal, so this blocks until the dialog is hidden.
        dialog.setVisible(true);

        dialog.dispose();

        Object selectedValue = pane.getValue();

        // A null value means the window was closed without pressing a button.
        if (selectedValue == null) {
          return CLOSED_OPTION;
        }
        // Without custom options the pane stores the Integer code of the pressed button. Any other
        // value, such as the unset value left when close() hid the dialog, maps to CLOSED_OPTION.
        if (options == null) {
          if (selectedValue instanceof Integer) {
            return (Integer) selectedValue;
          }
          return CLOSED_OPTION;
        }
        int counter = 0;
        // Returns the index of the first option equal to the value, so duplicate options always
        // report the first index.
        for (int maxCounter = options.length; counter < maxCounter; counter++) {
          if (options[counter].equals(selectedValue)) {
            return counter;
          }
        }
        return CLOSED_OPTION;
      }

      @Override
      public void close() {
        // Does nothing once the dialog is hidden. Hiding a running dialog makes run() return
        // CLOSED_OPTION.
        if (dialog.isVisible()) {
          dialog.setVisible(false);
          dialog.dispose();
        }
      }
    };
  }

  private static Object showChoiceDialogInParent(
      Component parentComponent,
      Object message,
      String title,
      int messageType,
      Icon icon,
      Object[] selectionValues,
      Object initialSelectionValue)
      throws HeadlessException {
    message = checkMessage(message);

    Object displayObject;
    if (message instanceof String) {
      displayObject = URLUtil.filterPasswords((String) message);
    } else {
      displayObject = message;
    }
    displayObject = wrapMessageForDisplay(displayObject);

    final MessageOptionPane pane = new MessageOptionPane(
        displayObject,
        messageType,
        JOptionPane.OK_CANCEL_OPTION,
        icon,
        null,
        null);

    // Turns the pane into an input pane. Selection values choose the kind of input component, and
    // null selection values give a text field.
    pane.setWantsInput(true);
    pane.setSelectionValues(selectionValues);
    pane.setInitialSelectionValue(initialSelectionValue);

    pane.setComponentOrientation(((parentComponent == null) ? getRootFrame() : parentComponent).getComponentOrientation());

    Component showComponent = parentComponent;
    if (parentComponent != null &&
        (!parentComponent.isDisplayable() || !parentComponent.isShowing())) {
      showComponent = null;
    }
    final JDialog dialog = pane.createDialog(showComponent, titleOrDefault(title, messageType));
    UiUtil.initDialog(dialog, false);

    pane.selectInitialValue();

    dialog.setVisible(true);

    dialog.dispose();

    Object value = pane.getInputValue();

    // The input value stays unset when the user cancels or closes the dialog, and that case is
    // reported as null.
    if (value == UNINITIALIZED_VALUE) {
      return null;
    }
    return value;
  }

  /**
   * Replaces a textual message by a scrollable message panel when it is large or, if requested,
   * when it has more than one line.
   *
   * @param text The message.
   * @param warpMessage <code>true</code> to also wrap messages having more than one line.
   * @param wrapWords Passed to {@link #createScrollableMessage(String, boolean)}.
   * @return The message panel or the checked message.
   */
  public static Object wrapMessage(Object text,
      boolean warpMessage, boolean wrapWords) {
    Object val = checkMessage(text);
    Object wrappedStrArr = val;
    if (val instanceof CharSequence) {
      String valStr = String.valueOf(val);
      // && binds tighter than ||, so large messages are always wrapped, while multi-line messages
      // are wrapped only when warpMessage is true.
      if (warpMessage && BasicTextUtil.getNumberOfLines(valStr) > 1 ||
          BasicTextUtil.isLargeMessage(valStr)) {
        MessagePanel messagePanel = createScrollableMessage(valStr, wrapWords);
        wrappedStrArr = messagePanel;
      }
    }
    return wrappedStrArr;
  }

  /**
   * Creates and returns a new instance of the
   * "auto-wrapper-text-pane-inside-panel-with-viewport". It's kind of wrapper for
   * AutoWrapTextPane that provides scroll bars if needed.
   *
   * @param message the message to show
   * @param wrapWords Currently ignored; lines are always wrapped at word boundaries.
   * @return the prepared component
   */
  @SuppressWarnings("deprecation")
  public static MessagePanel createScrollableMessage(String message, boolean wrapWords) {
    final String internalMessage = (String) checkMessage(message);
    MessagePanel messagePanel = new MessagePanel(new BorderLayout()) {
      @Override
      public AccessibleContext getAccessibleContext() {
        if (accessibleContext == null) {
          // Descends through ScrollPanel and JViewport wrappers by their first child, so assistive
          // technology reaches the text pane directly.
          accessibleContext = new AccessibleContextWrapper(super.getAccessibleContext()) {
            @Override
            public Accessible getAccessibleChild(int i) {
              Accessible accessibleChild = super.getAccessibleChild(i);
              while (accessibleChild instanceof ScrollPanel || accessibleChild instanceof JViewport) {
                accessibleChild = accessibleChild.getAccessibleContext().getAccessibleChild(0);
              }
              return accessibleChild;
            }
          };
        }
        return accessibleContext;
      }
    };

    final JLabel proxyLabel = new JLabel();
    final AutoWrapTextPane messageTextPane = new AutoWrapTextPane() {
      @Override
      public AccessibleContext getAccessibleContext() {
        // The label is refreshed with the current text on every call, so the text pane is reported
        // as a label with that text.
        proxyLabel.setText(getText());
        return proxyLabel.getAccessibleContext();
      }
    };

    ScrollPanel jsPane = new ScrollPanel(messageTextPane) {
      @Override
      protected boolean isImageScalingEnabled() {
        return false;
      }
    };

    // Initial size, adjusted below to the text height.
    int initialWidth = 400;
    // Provisional 400x500 size; the height is replaced below once the text has been measured.
    jsPane.setPreferredSize(new Dimension(
        initialWidth,
        500 + 0));

    messageTextPane.setWrapStyleWord(true);
    messageTextPane.setLineWrap(true);
    messageTextPane.setEditable(false);

    messageTextPane.setText(internalMessage);
    // Caret at 0 keeps the viewport scrolled to the start of the text.
    messageTextPane.setCaretPosition(0);

    // Obtain the default background from the panel where the pane will reside
    Color background = messagePanel.getBackground();

    // Use the label font and the panel background.
    messageTextPane.setFont(UIManager.getFont("Label.font"));
    messageTextPane.setBackground(background);
    jsPane.setBackground(background);
    Border emptyBorder = BorderUtil.createMessageBorder();
    messageTextPane.setBorder(emptyBorder);
    jsPane.setBorder(emptyBorder);

    messagePanel.add(jsPane, BorderLayout.CENTER);

    // The text height is measured at the same 400-pixel width the pane will use. The added 8
    // pixels go on top of the measured height.
    int preferredHeight = UiUtil.getPreferredHeight(messageTextPane, initialWidth, 480);
    preferredHeight += 8;
    jsPane.setPreferredSize(new Dimension(
        initialWidth,
        preferredHeight + 0));

    return messagePanel;
  }

  /**
   * Wraps message for display. Large messages are converted to a scrollable text pane.
   *
   * @param msg The message to wrap.
   * @return The wrapped message.
   */
  public static Object wrapMessageForDisplay(Object msg) {
    return wrapMessage(msg, false, true);
  }

  /**
   * Create message option pane.
   *
   * @param message Message to display.
   * @param messageType Message type.
   * @param optionType Option type.
   * @param icon Icon to display in the dialog that helps the user to identify its kind.
   * @param options Specifies the options the user can choose from.
   * @param initialValue Specifies the object that is used as the selected value. If null, then the
   *          L&amp;F will choose a value. This is only used if options is non-null.
   */
  private MessageOptionPane(Object message, int messageType, int optionType, Icon icon,
      Object[] options, Object initialValue) {
    // Private, so instances come only from the static factory methods in this class.
    super(message, messageType, optionType, icon, options, initialValue);
  }

  /** Creates a modal dialog with the specified icon, message and buttons. */
  @Deprecated
  public static int showConfirmDialog(Component parent, Object message) throws HeadlessException {
    // Like the other deprecated overloads, this ignores the parent argument and places the dialog
    // on the top window.
    return showConfirm(message, confirmDialogTitle(), YES_NO_CANCEL_OPTION);
  }

  /** Create a modal dialog with the specified icon, message, title and buttons. */
  @Deprecated
  public static int showConfirmDialog(Component parent, Object message, String title,
      int intParam) throws HeadlessException {
    return showConfirm(message, title, intParam);
  }

  /**
   * Creates a modal dialog with the specified message, title, option type and message type.
   */
  @Deprecated
  public static int showConfirmDialog(
      Component parent,
      Object message,
      String title,
      int optionType,
      int messageType) throws HeadlessException {
    return showConfirmWithOptions(message, title, optionType, messageType);
  }

  /**
   * Creates a modal dialog with the specified icon, message, title, option type and message type.
   */
  @Deprecated
  public static int showConfirmDialog(Component parent, Object message, String title, int optionType,
      int messageType, Icon icon) throws HeadlessException {
    return showOptionDialogFull(message, title, optionType, messageType, icon, null, null);
  }

  /**
   * Shows questions dialog requesting input from the user with input of the string arguments.
   * 
   */
  @Deprecated
  public static String showInputDialog(Component parentComponent, Object message)
      throws HeadlessException {
    return showTextInput(message, inputDialogTitle(), JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * Shows, in a question-message dialog requesting input from the user, the specified string as the
   * default value for the input.
   * 
   */
  @Deprecated
  public static String showInputDialog(Component parentComponent, Object message, Object intParam) {
    return showInputDialog(message, intParam);
  }

  /**
   * Shows a question-message dialog requesting input from the user with the input value being the
   * result.
   * 
   */
  @Deprecated
  public static String showInputDialog(Component parentComponent, Object message, String title,
      int intParam) throws HeadlessException {
    return showTextInput(message, title, intParam);
  }

  /** Prompts the user for input in a blocking dialog where the initial selection, possible selections, and all other options can be specified. */
  @Deprecated
  public static Object showInputDialog(Component parentComponent, Object message, String title,
      int messageType, Icon icon, Object[] args, Object initialValue)
      throws HeadlessException {
    return showChoiceDialogWithIcon(message, title, messageType, icon, args, initialValue);
  }

  /** Prompts the user for input with the input value being the result. */
  public static String showInputDialog(Object message) throws HeadlessException {
    return showInputDialog(message, null);
  }

  /** Brings up an information-message dialog titled "Message". */
  @Deprecated
  public static void showMessageDialog(Component parent, Object message) throws HeadlessException {
    showInfoMessage(message);
  }

  /** Brings up a dialog that displays a message using a default icon determined by the <code>messageType</code> parameter. */
  @Deprecated
  public static void showMessageDialog(Component parent, Object message, String title,
      int messageType) throws HeadlessException {
    showMessage(message, title, messageType);
  }

  /** Brings up a dialog displaying a message, specifying all parameters. */
  @Deprecated
  public static void showMessageDialog(Component parent, Object message, String title,
      int messageType, Icon icon) throws HeadlessException {
    showOptionDialogFull(message, title, JOptionPane.DEFAULT_OPTION, messageType, icon, null, null);
  }

  /**
   * Shows a dialog with options. Opens a modal dialog. The number of choices is determined by the
   * <code>optionType</code> parameter, which must have one of the following values: <br/>
   * JOptionPane.YES_NO_OPTION <br/> JOptionPane.YES_NO_CANCEL_OPTION <br/> JOptionPane.OK_CANCEL_OPTION
   * <br/> These have the traditional values YES/NO/CANCEL or OK/CANCEL.
   * 
   */
  @Deprecated
  public static int showOptionDialog(Component parent, Object message, String title,
      int optionType, int messageType, Icon icon, Object[] options,
      Object initialValue) throws HeadlessException {
    return showOptionDialogFull(message, title, optionType, messageType, icon, options, initialValue);
  }

  // ////////////////////////////////////////////////////////
  // Alt+character support

  /**
   * Enable mnemonics for the buttons in the dialog.
   *
   * @param dialog The dialog.
   */
  private static void enableMnemonics(final JDialog dialog) {
    final List<JButton> buttons = new ArrayList<>();
    // collectButtons returns true when the dialog holds an editable text component. In that case
    // no bare-letter keys are bound, so typed letters still reach the text field.
    if (!collectButtons(dialog.getRootPane(), buttons, false)) {
      for (final JButton button : buttons) {
        // Binds both the mnemonic character and its lowercase form for the whole window. The
        // button text is the action key, so buttons with the same text share one entry.
        button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke((char) button.getMnemonic()),
            button.getText());
        button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke((char) Character.toLowerCase(button.getMnemonic())),
            button.getText());
        button.getActionMap().put(button.getText(), new AbstractAction() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Calls the button's Action if it has one, otherwise only its first listener, in both
            // cases with a null event.
            Action action = button.getAction();
            if (action != null) {
              action.actionPerformed(null);
            } else {
              ActionListener[] listeners = button.getActionListeners();
              if (listeners != null) {
                listeners[0].actionPerformed(null);
              }
            }
          }
        });
      }
    }
  }

  /**
   * Adds keys for use as focus traverse keys.
   *
   * @param dialog The dialog.
   */
  private static void addArrowFocusKeys(final JDialog dialog) {
    final List<JButton> buttons = new ArrayList<>();
    // Arrow keys are added only when there is no editable text component, so arrows inside a text
    // field keep moving the caret.
    if (!collectButtons(dialog.getRootPane(), buttons, false)) {
      for (final JButton button : buttons) {
        // The current keys are copied into a new set before RIGHT is added, and the set is then
        // installed back on the button.
        final Set<AWTKeyStroke> forwardKeys = new HashSet<>(button
            .getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));

        forwardKeys.add(KeyStroke.getKeyStroke("RIGHT"));
        button.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);

        final Set<AWTKeyStroke> backwardKeys = new HashSet<>(button
            .getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));

        backwardKeys.add(KeyStroke.getKeyStroke("LEFT"));
        button.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
      }
    }
  }

  /**
   * Collects all buttons in specified Component and stores them in list.
   *
   * @param comp The JComponent for which the buttons are collected.
   * @param list The list to which the buttons will be added.
   * @param initialValue <code>false</code> to search; <code>true</code> once an editable text
   *          component was found, which stops the search.
   * @return <code>true</code> if an editable text component was found.
   */
  public static boolean collectButtons(final JComponent comp, final List<JButton> list,
      boolean initialValue) {
    final Component[] comps = comp.getComponents();
    // Once an editable text component has been found, nested containers are no longer searched,
    // but buttons that are direct children are still collected.
    if (!initialValue) {
      for (final Component element : comps) {
        if (element instanceof AbstractButton) {
          final String text = ((AbstractButton) element).getText();
          if (text != null && !"".equals(text.trim())) {
            final AbstractButton ab = (AbstractButton) element;
            // Only visible JButtons with non-blank text are collected; other kinds of button are
            // skipped.
            if (ab.isVisible() && element instanceof JButton) {
              list.add((JButton) element);
            }
          }
        } else if (element instanceof JTextComponent && ((JTextComponent) element).isEditable()) {
          initialValue = true;
        } else if (element instanceof JComponent) {
          initialValue = collectButtons((JComponent) element, list, initialValue);
        }
      }
    }

    return initialValue;
  }

  /**
   * Force utilization of ALT mnemonics whatever the look & feel.
   *
   * @param forceMnemonics If <code>true</code> then ALT mnemonics will be forced in any look &
   *          feel.
   */
  static void setForceMnemonics(boolean forceMnemonics) {
    // Static, so the setting affects every dialog created afterwards.
    MessageOptionPane.forceMnemonics = forceMnemonics;
  }

  /**
   * Installs a focus traversal policy that skips non-editable text components, unless the Java
   * Access Bridge is enabled.
   */
  private static void installFocusPolicy(final JDialog dialog) {
    // With the Java Access Bridge enabled, the default policy is kept so read-only text can
    // receive focus and be read aloud.
    if (!AccessibilityUtil.isJavaAccessBridgeEnabled()) {
      final FocusTraversalPolicy policy = dialog.getFocusTraversalPolicy();
      if (policy != null) {
        dialog.setFocusTraversalPolicy(new FocusTraversalPolicy() {
          @Override
          public Component getLastComponent(final Container aContainer) {
            return policy.getLastComponent(aContainer);
          }

          @Override
          public Component getFirstComponent(final Container aContainer) {
            return policy.getFirstComponent(aContainer);
          }

          @Override
          public Component getDefaultComponent(final Container aContainer) {
            return policy.getDefaultComponent(aContainer);
          }

          @Override
          public Component getComponentBefore(final Container aContainer, final Component aComponent) {
            Component component = policy.getComponentBefore(aContainer, aComponent);
            // Only one non-editable text component is skipped per step; two in a row still stop
            // focus on the second.
            if (component instanceof JTextComponent && !((JTextComponent) component).isEditable()) {
              component = policy.getComponentBefore(aContainer, component);
            }
            return component;
          }

          @Override
          public Component getComponentAfter(final Container aContainer, final Component aComponent) {
            Component component = policy.getComponentAfter(aContainer, aComponent);
            if (component instanceof JTextComponent && !((JTextComponent) component).isEditable()) {
              component = policy.getComponentAfter(aContainer, component);
            }

            return component;
          }
        });
      }
    }
  }

  /**
   * Selects the initial value unless the Java Access Bridge is enabled.
   */
  @Override
  public void selectInitialValue() {
    // With the Access Bridge enabled, no initial focus is forced.
    if (!AccessibilityUtil.isJavaAccessBridgeEnabled()) {
      super.selectInitialValue();
    }
  }

  /**
   * @see javax.swing.JComponent#updateUI()
   */
  @Override
  public void updateUI() {
    // When EdtRunner.useBasicUi() is true, the basic UI is installed in place of the look and
    // feel's own option pane UI.
    if (EdtRunner.useBasicUi()) {
      this.setUI(new BasicOptionPaneUI() {
        /**
         * @see javax.swing.plaf.basic.BasicOptionPaneUI#getIconForType(int)
         */
        @Override
        protected Icon getIconForType(int messageType) {
          // Any failure while loading the type icon gives a dialog without an icon instead of an
          // error.
          try {
            return super.getIconForType(messageType);
          } catch (Throwable t) {
            return null;
          }
        }
      });
    } else {
      super.updateUI();
    }
  }

  public static class MessagePanel extends JPanel {
    public MessagePanel(LayoutManager layout) {
      super(layout);
    }
  };
}
