package ro.dalvetec.ui.reply;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.NotificationPanel;
import ro.dalvetec.ui.support.ComponentLinker;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;
import ro.dalvetec.ui.WrappingTextArea;

/**
 * Base dialog for prompting the user to enter a reply to a comment, optionally
 * showing any existing replies first.
 */
public abstract class ReplyCommentDialog extends BaseDialog {

  /**
   * The text area for the content of the reply.
   */
  private final WrappingTextArea inputArea;
  
  /**
   * The label
   */
  private final JLabel label;
  
  /**
   * The panel with replies list
   */
  private JPanel repliesPanel;
  
  /**
   * The scroll pane for the replies
   */
  private ScrollPanel scrollPane;
  
  /**
   * The maximum height for the replies panel
   */
  private static final int maxHeight = 200;

  /**
   * The maximum width for the comments dialog
   */
  protected static final int maxWidth = 500;

  /**
   * The amount of pixels for each reply indent.
   */
  private static final int indentStep = 10;

  /**
   * Constructor.
   */
  protected ReplyCommentDialog() {
    // Runs before the content pane is populated. The layout below fills it in two GridBag rows:
    // replies on top, input underneath.
    super(true, 3);
    this.inputArea = new WrappingTextArea(false);
    this.label = new JLabel();
    this.repliesPanel = new JPanel();
    
    setTitleTag("Reply_to_comment");
    getContentPane().setLayout(new GridBagLayout());
    
    // Layout for replies panel
    repliesPanel.setLayout(new GridBagLayout());
    repliesPanel.setBorder(BorderUtil.createDefaultBorder());
    scrollPane = new ScrollPanel(repliesPanel);
    scrollPane.setBorder(BorderUtil.createEmptyBorder(0, 0, 0, 0));

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1.0;
    constraints.insets = new Insets(0, 0, 10, 0);
    // The replies scroll pane gets weighty 0, so it keeps its preferred height. The 10 px bottom
    // inset separates it from the input label.
    getContentPane().add(scrollPane, constraints);
    
    inputArea.setLineWrap(true);
    inputArea.setWrapStyleWord(true);
    
    label.setText(this.messages.getString("Reply_comment_here") + ":");
    label.setLabelFor(inputArea);

    ScrollPanel inputScrollPanel = new ScrollPanel(inputArea);
    ComponentLinker.link(inputArea, inputScrollPanel);
    // The width matches maxWidth, so the input lines up with the replies area sized in
    // promptReplyWith.
    inputScrollPanel.setPreferredSize(new Dimension(maxWidth, 120));
    
    JPanel centerPanel = new JPanel(new BorderLayout(0, 5));
    centerPanel.add(label, BorderLayout.NORTH);
    centerPanel.add(inputScrollPanel, BorderLayout.CENTER);
    
    // Row 1 takes all extra vertical space (weighty 1), so resizing the dialog grows the input
    // area, not the replies list.
    constraints.gridy++;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    getContentPane().add(centerPanel, constraints);

    pack();
  }

  /**
   * Display the modal reply dialog. Convenience overload using {@link #computeContentHeight(List)}
   * to size the replies area.
   *
   * @param existingReplies List of existing replies to display.
   * @return The entered reply text, or {@code null} if the dialog was cancelled.
   */
  protected String promptReply(final List<ReplyEntry> existingReplies) {
    return promptReplyWith(existingReplies, this::computeContentHeight);
  }

  /**
   * Display the modal reply dialog with a pluggable sizer for the replies area.
   *
   * @param existingReplies List of existing replies.
   * @param heightSizer     Computes the natural height (in pixels) of the replies area from the populated rows.
   * @return The entered reply text, or {@code null} if the dialog was cancelled.
   */
  protected String promptReplyWith(final List<ReplyEntry> existingReplies,
      final ToIntFunction<List<ReplyRow>> heightSizer) {
    // Reset the dialog state.
    clean();
    
    // Prepare replies area
    repliesPanel.removeAll();
    // The panel is emptied and laid out again on every call. Rows from the previous prompt must
    // not survive into this one.
    repliesPanel.invalidate();
    repliesPanel.doLayout();
    // An empty list hides the whole replies area and pack() shrinks the dialog to the input. A
    // null list throws here.
    boolean hasReplies = !existingReplies.isEmpty();
    repliesPanel.setVisible(hasReplies);
    scrollPane.setVisible(hasReplies);

    if (hasReplies) {
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.weightx = 1.0;
      constraints.gridwidth = 1;

      final List<ReplyRow> replyRows = new ArrayList<>();
      for (ReplyEntry entry : existingReplies) {
        // Each nesting level adds 10 px. For example, depth 2 gives a 20 px left inset.
        final int rowIndent = indentStep * entry.getDepth();
        // Null text shows as an empty row. Other text is trimmed, so leading or trailing blank
        // lines do not add height.
        final String replyText = entry.getText() != null ? entry.getText().trim() : "";
        ReplyRow row = new ReplyRow(entry.getLabel(), replyText, rowIndent);
        replyRows.add(row);
        // The same indent is also stored in the row. measureHeight then subtracts it from the
        // width it wraps at.
        constraints.insets = new Insets(0, rowIndent, 0, 0);

        repliesPanel.add(row, constraints);
        constraints.gridy++;
      }

      // Fill the remaining space.
      constraints.fill = GridBagConstraints.BOTH;
      // This empty filler with weighty 1 takes leftover height, so the rows stay packed at the top
      // when the viewport is taller than them.
      constraints.weighty = 1.0;
      repliesPanel.add(new JLabel(""), constraints);

      // Set correct height for replies panel
      final int contentHeight = heightSizer.applyAsInt(replyRows);
      // The height is capped at 200 px and anything taller scrolls. For example, 350 gives 200,
      // while 120 stays 120.
      int scrollPaneHeight = contentHeight < ReplyCommentDialog.maxHeight
          ? contentHeight
          : ReplyCommentDialog.maxHeight;
      scrollPane.setPreferredSize(new Dimension(ReplyCommentDialog.maxWidth, scrollPaneHeight));
    }
    // Packs even when there are no replies, so the dialog shrinks after a prompt that did show
    // some.
    pack();
    
    // Reset content of reply text area.
    inputArea.setCaretPosition(0);
    inputArea.setBackground(ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextBackgroundColor()));
    inputArea.setText("");
    
    // After the dialog is visible give the focus to the text area.
    UiUtil.runLater(new Runnable() {

      @Override
      public void run() {
        inputArea.requestFocus();
      }

    });

    setVisible(true);
    // Only a result of 1 returns the text. Any other result returns null.
    if (this.getResult() == 1) {
      return inputArea.getText();
    } else {
      return null;
    }
  }

  /**
   * Default sizer: sums each row's natural height (using its wrapped text) plus the chrome of the
   * scroll pane, its viewport, and the replies panel.
   */
  private int computeContentHeight(final List<ReplyRow> rows) {
    final Insets scrollInsets = scrollPane.getInsets();
    final Insets viewportInsets = scrollPane.getViewport().getInsets();
    final Insets panelInsets = repliesPanel.getInsets();
    // The usable row width is 500 minus the horizontal insets of the scroll pane, the viewport and
    // the panel. For example, 1+1, 0+0 and 5+5 give 488.
    final int rowWidth = maxWidth
        - scrollInsets.left - scrollInsets.right
        - viewportInsets.left - viewportInsets.right
        - panelInsets.left - panelInsets.right;

    // The vertical insets of the same three layers are counted once. Each row's measured height is
    // added on top.
    int contentHeight = scrollInsets.top + scrollInsets.bottom
        + viewportInsets.top + viewportInsets.bottom
        + panelInsets.top + panelInsets.bottom;
    for (ReplyRow row : rows) {
      contentHeight += row.measureHeight(rowWidth);
    }
    return contentHeight;
  }

  /** A single reply rendered above the input; {@code label} header plus the reply's {@code text}. */
  public static final class ReplyEntry {

    private final String label;
    private final String text;
    private final int depth;

    public ReplyEntry(String label, String text, int depth) {
      this.label = label;
      this.text = text;
      this.depth = depth;
    }

    public String getLabel() {
      return label;
    }

    public String getText() {
      return text;
    }

    public int getDepth() {
      return depth;
    }
  }

  /** Renders a single reply: header line plus a text field. */
  public static class ReplyRow extends JPanel {
    
    /**
     * The title label
     */
    private final JLabel titleLabel;

    /**
     * The notification field
     */
    private final NotificationPanel textField;
    
    /**
     * The indent
     */
    private final int indent;

    /**
     * Constructor for a row.
     * 
     * @param title The row's title to display
     * @param text The row's text to display
     * @param indent The row's indent.
     */
    ReplyRow(String title, String text, int indent) {
      super(new BorderLayout());
      this.titleLabel = new JLabel();
      this.textField = new NotificationPanel("", false);
      this.indent = indent;
      
      this.setBorder(BorderUtil.createDefaultBorder());
      // The title is bold and always ends in a colon. A null title renders as "null:".
      titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
      titleLabel.setText(title + ":");
      titleLabel.setLabelFor(textField);
      this.add(titleLabel, BorderLayout.NORTH);

      // The 5 px bottom gap is part of the text field's preferred height, so measureHeight
      // includes it.
      textField.setBorder(BorderUtil.createEmptyBorder(0, 0, 5, 0));
      textField.setText(text);
      this.add(textField, BorderLayout.CENTER);
    }

    /**
     * Get the title's font.
     * 
     * @return the title's font.
     */
    public Font getTitleFont() {
      return titleLabel.getFont();
    }
    
    /**
     * Get the notification field's font
     * 
     * @return the notification field's font
     */
    public Font getTextFont() {
      return textField.getFont();
    }

    /**
     * Measures the row's natural height at the given bounding width, i.e.
     * {@code titleLabel.getPreferredSize().height + textField.getPreferredSize().height}
     * after bounding the text field's width.
     *
     * @param maxWidth The panel width; this row's indent is subtracted from it.
     * @return The row's natural height (title + text field) in pixels.
     */
    public int measureHeight(int maxWidth) {
      // Width is bounded first, with a large height, so a width-dependent preferred height
      // reflects wrapping at this row's width. For example, 488 minus an indent of 20 gives 468.
      textField.setSize(maxWidth - indent, Short.MAX_VALUE);
      return titleLabel.getPreferredSize().height + textField.getPreferredSize().height;
    }
  }
}
