/*
 * Lazily created singleton that builds a fresh modal comment dialog on each call. Each button
 * writes its answer into a one-element array and disposes the dialog. Because the dialog is modal,
 * setVisible blocks until then, so the answer is read right after it returns.
 */
package ro.dalvetec.ecss.component.ui.panels.preview.comments;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.KeyboardFocusManager;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * The comment window: writes a new comment, changes or shows an existing one, and offers to
 * reply to it.
 */
public class CommentDialogs {

  /** The result returned when the user chose to reply to the shown comment. */
  public static final String ADD_REPLY_RESULT = "oxy_add_reply_result";

  /** Translator for messages. */
  private static final Translator messages = I18nManager.getTranslator();

  /** The instance. */
  private static CommentDialogs instance;

  /**
   * @return The instance.
   */
  public static synchronized CommentDialogs getInstance() {
    // The synchronized getter makes only one instance even when first called from several threads.
    if (instance == null) {
      instance = new CommentDialogs();
    }
    return instance;
  }

  /**
   * Singleton.
   */
  private CommentDialogs() {
  }

  /**
   * Shows the comment window and waits for the user.
   *
   * @param action What the window is opened for.
   * @param text The comment text, empty for a new comment.
   * @param author The author of the comment.
   * @param html <code>true</code> if the text is HTML.
   * @return The text entered (for {@link CommentWindow.Action#ADD} and {@link CommentWindow.Action#EDIT}),
   *         {@link #ADD_REPLY_RESULT} when the user chose to reply, <code>null</code> when cancelled
   *         or closed.
   */
  public String showCommentDialog(CommentWindow.Action action, String text, String author, boolean html) {
    // SHOW and SHOW_AND_ADD_REPLY are read-only; only ADD and EDIT take input.
    boolean editable = action == CommentWindow.Action.ADD || action == CommentWindow.Action.EDIT;
    // The dialog is owned by, and centred on, the window that is active when it opens; this may be
    // null.
    Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    // ADD gets the Add_Comment title, EDIT gets Edit_Comment, and both show modes get
    // Show_comment.
    final JDialog dialog = new JDialog(owner, messages.getString(
        action == CommentWindow.Action.ADD ? "Add_Comment" : editable ? "Edit_Comment" : "Show_comment"));
    dialog.setModal(true);
    // An array holds the result because the button lambdas cannot assign a local variable.
    final String[] result = new String[1];

    JTextComponent area;
    // HTML is rendered only when read-only; editable HTML text is shown raw in a wrapping text
    // area.
    if (html && !editable) {
      JEditorPane pane = new JEditorPane("text/html", text);
      area = pane;
    } else {
      JTextArea ta = new JTextArea(text, 6, 40);
      ta.setLineWrap(true);
      ta.setWrapStyleWord(true);
      area = ta;
    }
    // A read-only area lets the text be read and selected but not changed.
    area.setEditable(editable);
    JPanel content = new JPanel(new BorderLayout(5, 5));
    // The author line is left out for a null or empty author.
    if (author != null && !author.isEmpty()) {
      content.add(new JLabel(messages.getString("Author") + ": " + author), BorderLayout.NORTH);
    }
    JScrollPane scroll = new JScrollPane(area);
    scroll.setPreferredSize(new Dimension(400, 150));
    content.add(scroll, BorderLayout.CENTER);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    // Only SHOW_AND_ADD_REPLY offers a reply, which answers with ADD_REPLY_RESULT instead of text.
    if (action == CommentWindow.Action.SHOW_AND_ADD_REPLY) {
      JButton reply = new JButton(messages.getString("Add_reply"));
      reply.addActionListener(e -> {
        result[0] = ADD_REPLY_RESULT;
        dialog.dispose();
      });
      buttons.add(reply);
    }
    if (editable) {
      JButton ok = new JButton(messages.getString("OK"));
      ok.addActionListener(e -> {
        // The whole area text is returned, empty if the user cleared it.
        result[0] = area.getText();
        dialog.dispose();
      });
      buttons.add(ok);
      // Enter presses OK in editable modes.
      dialog.getRootPane().setDefaultButton(ok);
    }
    // The same button reads Cancel when editing and Close when only showing; either way it leaves
    // the result null.
    JButton close = new JButton(messages.getString(editable ? "Cancel" : "Close"));
    close.addActionListener(e -> dialog.dispose());
    buttons.add(close);
    content.add(buttons, BorderLayout.SOUTH);

    dialog.getContentPane().add(content);
    dialog.pack();
    dialog.setLocationRelativeTo(owner);
    // setVisible blocks here until a button or the window close disposes the dialog.
    dialog.setVisible(true);
    // Closing with the window control also leaves null, the same as Cancel.
    return result[0];
  }
}
