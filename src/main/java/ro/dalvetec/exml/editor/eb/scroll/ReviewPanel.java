/*
 * Shows a filterable, sortable list of the editor's comment threads and keeps the list selection
 * and the editor selection in step. While the panel is active, listeners on the comment manager,
 * the document and the caret restart two delay timers. The refresh timer calls refreshIfNeeded,
 * which rebuilds the list through CommentSearch.search, and the caret timer selects the thread
 * under the caret. Selecting list rows selects the comment's range in the editor, and the
 * updatingSelection flag stops each side from echoing the other's change back. A toolbar, a
 * settings menu, keys and a context menu add navigation, editing, replying, marking done,
 * removing, sorting and filtering by author.
 */
package ro.dalvetec.exml.editor.eb.scroll;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.ecss.component.ui.review.ReviewCellRenderer;
import ro.dalvetec.ecss.component.ui.review.ReviewSortOrder;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.exml.ContextMenuProvider;
import ro.dalvetec.exml.editor.comment.Comment;
import ro.dalvetec.exml.editor.comment.CommentManager;
import ro.dalvetec.exml.editor.comment.CommentSearch;
import ro.dalvetec.exml.editor.comment.CommentThread;
import ro.dalvetec.exml.editor.comment.Refreshable;
import ro.dalvetec.exml.editor.util.DelayTimer;
import ro.dalvetec.exml.format.date.DateFormatter;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.SearchedExpressions;
import ro.dalvetec.ui.UndoableTextField;
import ro.dalvetec.ui.application.PopupMenu;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.SettingsMenuButton;
import ro.dalvetec.ui.SearchIcons;
import ro.dalvetec.ui.EdtRunner;
import ro.dalvetec.ui.SearchField;
import ro.dalvetec.ui.application.action.ActionItem2;
import ro.dalvetec.ui.application.menu.CheckBoxMenuItem;
import ro.dalvetec.ui.application.menu.SortMenu;
import ro.dalvetec.ui.application.menu.ThemedRadioMenuItem;
import ro.dalvetec.ui.toolbar.ButtonBar;
import ro.dalvetec.ui.toolbar.ToolBarBuilder;
import ro.dalvetec.ui.theme.AppearanceDetector;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * Panel that displays the reviews (comments) for the Markdown editor.
 */
class ReviewPanel extends JPanel implements ContextMenuProvider {
    private static final Translator messages = I18nManager.getTranslator();
    /**
     * Longest commented range text, in characters, kept in a row's accessible name; longer text is
     * cut to this length and ends in "...".
     */
    private static final int MAX_CONTENT_LENGTH = 160;

    private final MarkdownEditorPage editor;
    private final CommentManager reviewManager;
    private final CommentsHighlighter colorProvider;
    /**
     * Model behind the list; reloadComments clears and refills it, so an index into it is only
     * valid until the next reload.
     */
    private final DefaultListModel<CommentSearch.CommentSearchResult> listModel = new DefaultListModel<>();
    private final JList<CommentSearch.CommentSearchResult> list = new JList<>(listModel);
    /**
     * Kept in a field so refreshRenderer can swap the renderer out and back in.
     */
    private final ListCellRenderer<CommentSearch.CommentSearchResult> cellRenderer;
    private final SearchField filterField;
    /**
     * Previous and next toolbar actions; they are null until createToolBar runs, which
     * updateNavigationState checks before touching them.
     */
    private ActionItem2 previousAction;
    private ActionItem2 nextAction;
    /**
     * Horizontal view offset handed to the renderer for every row; it is updated only when a drag
     * of the horizontal scroll bar ends.
     */
    private int horizontalScrollPosition;
    /**
     * Last valueIsAdjusting seen from the horizontal scroll bar, used to detect the end of a drag.
     */
    private boolean horizontalScrolling;
    /**
     * Debounces reloads: each document edit or comment change restarts it, so refreshIfNeeded runs
     * once after the changes pause.
     */
    private final DelayTimer refreshTimer = new DelayTimer(300);
    /**
     * Set by the comment manager listener so the next refreshIfNeeded reloads even when the
     * comment count is unchanged.
     */
    private boolean needsReload;
    /**
     * Total comments over all threads at the last reload, compared in refreshIfNeeded to detect
     * additions or removals that set no flag.
     */
    private int commentCount;
    /**
     * Debounces caret moves, with a shorter delay than the refresh timer, before the list follows
     * the caret.
     */
    private final DelayTimer caretTimer = new DelayTimer(150);
    /**
     * True while this panel itself changes the list or editor selection; the selection and caret
     * listeners skip their work then, so list and editor do not drive each other in a loop.
     */
    private boolean updatingSelection;
    /**
     * Whether the listeners are registered; only setActive changes it.
     */
    private boolean active;

    /**
     * Marks the list stale and delays the reload, so a burst of comment changes causes one
     * rebuild.
     */
    private final Refreshable reviewChangeListener = () -> {
        needsReload = true;
        restartRefreshTimer();
    };

    /**
     * Insertions and removals restart the refresh timer without setting needsReload;
     * refreshIfNeeded then decides from the filter and the comment count whether a reload is due.
     */
    private final DocumentListener documentListener = new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
            restartRefreshTimer();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            restartRefreshTimer();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            // not needed
        }
    };
    private final CaretListener caretListener = new CaretListener() {
        @Override
        public void caretUpdate(CaretEvent e) {
            // Ignores caret moves caused by selectInEditor and does nothing when there are no
            // comments; otherwise restarts the caret timer so only the last of several quick moves
            // is handled.
            if (!updatingSelection && reviewManager.hasComments()) {
                caretTimer.stop();
                caretTimer.start();
            }
        }
    };

    /**
     * Builds the filter row, list and scroll pane; listeners on the editor and the manager are
     * attached in setActive, not here.
     */
    ReviewPanel(MarkdownEditorPage editor, CommentManager reviewManager,
            CommentsHighlighter colorProvider) {
        super(new BorderLayout());
        this.editor = editor;
        this.reviewManager = reviewManager;
        this.colorProvider = colorProvider;

        // Setup the delayed triggers.
        refreshTimer.addActionListener(e -> refreshIfNeeded());
        // Each callback stops its own timer first, so it does not fire again until something
        // restarts it.
        caretTimer.addActionListener(e -> onCaretChanged());

        JPanel top = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        // The filter field takes all spare width in column 0, while the toolbar in column 1 keeps
        // its preferred size.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 1;

        filterField = createFilterField();
        filterField.getTextField().setToolTipText(messages.getString("Review_filter_tooltip"));
        top.add(filterField, gbc);

        gbc.gridx++;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 3;
        top.add(createToolBar(), gbc);
        add(top, BorderLayout.NORTH);

        // Multiple selection lets several comments be removed at once; the editor link uses
        // getSelectedValue, which is the lowest selected row.
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        cellRenderer = createRenderer();
        list.setCellRenderer(cellRenderer);

        // Acts only on the final event of a selection change; the navigation buttons always
        // update, but the editor selection follows only changes made by the user, not those made
        // during reloads or caret syncing.
        list.addListSelectionListener(event -> {
            if (!event.getValueIsAdjusting()) {
                updateNavigationState();
                if (!updatingSelection) {
                    selectInEditor(list.getSelectedValue());
                }
            }
        });
        // Open the popup menu.
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                // Popup checks run on both press and release because platforms report the popup
                // trigger on different ones.
                maybeShowPopup(event);
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                maybeShowPopup(event);
            }

            @Override
            public void mouseClicked(MouseEvent event) {
                // A left double-click opens the selected row through editComment; nothing happens
                // if no row is selected.
                if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() == 2) {
                    CommentSearch.CommentSearchResult currentResult = list.getSelectedValue();
                    if(currentResult != null){
                        editComment(currentResult);
                    }
                }
            }
        });
        // Edit the comment on Enter or remove it with Delete or BackSpace.
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter and Delete or BackSpace act only when a row is selected; the events are
                // consumed so the list's own key bindings do not also handle them.
                CommentSearch.CommentSearchResult currentResult = list.getSelectedValue();
                if(currentResult != null){
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        editComment(currentResult);
                        e.consume();
                    } else if (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                        removeSelectedComments();
                        e.consume();
                    }
                }
            }
        });

        // Called once the toolbar exists, so both buttons start disabled for the empty list.
        add(createPopupMenuScrollPane(), BorderLayout.CENTER);
        updateNavigationState();
    }

    /**
     * @return The scroll pane of the comments list.
     */
    private ScrollPanel createPopupMenuScrollPane() {
        ScrollPanel scrollPane = new ScrollPanel(list);
        // A resize changes row widths, so cached row sizes are dropped.
        scrollPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                refreshRenderer();
            }
        });
        // Ensure the repaint when the scroll is needed and is removed.
        final boolean[] isVerticalScrollActive = new boolean[1];
        // The one-element array holds the last scroll bar visibility for the lambda; when the
        // vertical bar appears or disappears, the usable width changes and rows are laid out
        // again.
        scrollPane.getViewport().addChangeListener(e -> {
            boolean verticalScrollBarVisible = scrollPane.getVerticalScrollBar().isVisible();
            if (isVerticalScrollActive[0] != verticalScrollBarVisible) {
                isVerticalScrollActive[0] = verticalScrollBarVisible;
                refreshRenderer();
            }
        });
        // Update horizontal scroll position.
        scrollPane.getHorizontalScrollBar().addAdjustmentListener(e -> {
            // Stores the view x offset only when adjusting goes from true to false, at the end of
            // a drag, then re-renders every row with it; steps taken without adjusting leave the
            // stored offset as it was.
            boolean valueIsAdjusting = e.getValueIsAdjusting();
            if (horizontalScrolling != valueIsAdjusting) {
                if (!valueIsAdjusting) {
                    horizontalScrollPosition = scrollPane.getViewport().getViewPosition().x;
                    refreshRenderer();
                }
            }
            horizontalScrolling = valueIsAdjusting;
        });
        return scrollPane;
    }

    /**
     * JList ignores setting the same renderer again, so it is cleared first; setting it back then
     * makes the list recompute row sizes and repaint.
     */
    private void refreshRenderer() {
        list.setCellRenderer(null);
        list.setCellRenderer(cellRenderer);
    }

    private ListCellRenderer<CommentSearch.CommentSearchResult> createRenderer() {
        // One renderer component is configured again for each row and returned, so every call has
        // to set all of its state.
        ReviewCellRenderer commentsCellRenderer = new ReviewCellRenderer(list);
        return (list, value, index, isSelected, cellHasFocus) -> {
            Comment comment = value.getComment();
            // The author's highlight color is copied channel by channel into the renderer's own
            // color type.
            Color color = colorProvider.getHighlightColor(comment.getAuthor());
            String commentText = comment.getText();
            // Text is escaped with BasicXmlUtil.escape before it reaches the renderer; replies get
            // level 1 and top-level comments level 0, and the last row is flagged when index
            // equals the model size minus one.
            commentsCellRenderer.configure(
                new ro.dalvetec.exml.view.graphics.Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()),
                AuthorPersistentHighlight.PersistentHighlightType.COMMENT,
                comment.getAuthor(),
                comment.getTimestampMillis(),
                commentText != null ? BasicXmlUtil.escape(commentText) : null,
                comment.isDone(),
                isSelected,
                Options.getInstance().getBooleanProperty("review.view.show.review.time"),
                false,
                horizontalScrollPosition,
                value.isReply() ? 1 : 0,
                index == list.getModel().getSize() - 1,
                filterField.getTextField().getText());

            ThemeManager themeManager = ThemeManager.getInstance();
            if (isSelected) {
                // Full focus has a stronger color.
                commentsCellRenderer.setBackground(ColorConverter.toColorUIResource(cellHasFocus ? themeManager.getSelectionBackgroundColor() : themeManager.getInactiveSelectionBgColor()));
                // Selected rows use the selection foreground only in a high-contrast theme that is
                // neither dark nor light appearance; every other case uses the normal text
                // foreground.
                commentsCellRenderer.setForeground(ColorConverter.toColorUIResource(themeManager.isHighContrastTheme() && !AppearanceDetector.isDarkAppearance() && !AppearanceDetector.isLightAppearance() ? themeManager.getSelectionForegroundColor() : themeManager.getTextForegroundColor()));
            } else {
                // Not selected, use the text background.
                commentsCellRenderer.setBackground(ColorConverter.toColorUIResource(themeManager.getTextBackgroundColor()));
                commentsCellRenderer.setForeground(ColorConverter.toColorUIResource(themeManager.getTextForegroundColor()));
            }

            // The accessible name is rebuilt for each row because the component is shared between
            // rows.
            commentsCellRenderer.getAccessibleContext().setAccessibleName(buildAccessibleName(value));

            return commentsCellRenderer;
        };
    }

    /**
     * Builds a spoken description in a fixed order: author line, optional date, trimmed text, the
     * commented range for top-level comments, and a done marker, joined with commas, colons and
     * periods.
     */
    private String buildAccessibleName(CommentSearch.CommentSearchResult result) {
        Comment comment = result.getComment();

        String author = comment.getAuthor();
        // A null or blank author falls back to the translated Unknown label.
        if (author == null || author.trim().isEmpty()) {
            author = messages.getString("Unknown");
        }

        StringBuilder buf = new StringBuilder(
            MessageFormat.format(messages.getString(
                result.isReply() ? "Review_reply_by_author" : "Review_comment_by_author"), author));

        long timestamp = comment.getTimestampMillis();
        // A timestamp of -1 means none is stored, so no date is added.
        if (timestamp != -1) {
            buf.append(", ").append(DateFormatter.format(new Date(timestamp)));
        }

        String commentText = comment.getText();
        if (commentText != null && !commentText.trim().isEmpty()) {
            buf.append(": ").append(commentText.trim());
        }


        // Replies skip the range text because the range belongs to the whole thread and already
        // appears in the top-level row.
        if (!result.isReply()) {
            // Make it clearer what was commented on.
            String rangeText = getRangeText(result.getThread());
            if (rangeText != null && !rangeText.trim().isEmpty()) {
                rangeText = rangeText.trim();
                // For example, a 200-character range keeps its first 160 characters followed by
                // "...", giving 163 characters.
                if (rangeText.length() > MAX_CONTENT_LENGTH) {
                    // Reduce the length.
                    rangeText = rangeText.substring(0, MAX_CONTENT_LENGTH) + "...";
                }
                buf.append(". ").append(MessageFormat.format(messages.getString("Review_commented_content"), rangeText));
            }
        }

        if (comment.isDone()) {
            buf.append(". ").append(messages.getString("Review_marked_as_done"));
        }

        return buf.toString();
    }

    private ButtonBar createToolBar() {
        // Previous with nothing selected jumps to the last row; otherwise it goes one above the
        // first selected row. With five rows and rows 2 and 3 selected, Previous goes to 1 and
        // Next goes to 4.
        previousAction = new ActionItem2(messages.getString("Previous"), Icons.getIcon("/images/PreviousReference16.png"), "Review") {
            @Override
            protected void exe(ActionEvent evt) {
                int[] selectedIndices = list.getSelectedIndices();
                selectIndex(selectedIndices.length == 0 ? listModel.getSize() - 1 : selectedIndices[0] - 1);
            }
        };

        // Next with nothing selected goes to row 0, otherwise one below the last selected row; an
        // index past the end is ignored by selectIndex.
        nextAction = new ActionItem2(messages.getString("Next"), Icons.getIcon("/images/NextReference16.png"), "Review") {
            @Override
            protected void exe(ActionEvent evt) {
                int[] selectedIndices = list.getSelectedIndices();
                selectIndex(selectedIndices.length == 0 ? 0 : selectedIndices[selectedIndices.length - 1] + 1);
            }
        };

        ToolBarBuilder toolbarBuilder = new ToolBarBuilder(null);
        toolbarBuilder.addAction(previousAction , false, true);
        toolbarBuilder.addAction(nextAction , false, true);
        toolbarBuilder.addSeparator();
        toolbarBuilder.addComponent(createSettingsMenu());

        return new ButtonBar(0, toolbarBuilder.getItems());
    }

    /**
     * Out-of-range indexes, such as -1 from Previous on row 0, are ignored. Focus goes to the list
     * first, and the selection change then moves the editor selection through the list listener.
     */
    private void selectIndex(int index) {
        if (index >= 0 && index < listModel.getSize()) {
            list.requestFocus();
            list.setSelectedIndex(index);
            // Ensure the item is visible.
            list.ensureIndexIsVisible(index);
        }
    }

    private void updateNavigationState() {
        if (previousAction != null && nextAction != null) {
            int size = listModel.getSize();
            int[] selectedIndices = list.getSelectedIndices();
            // Both actions are off for an empty list. With no selection both stay on; otherwise
            // Previous needs the first selected row above 0 and Next needs the last selected row
            // below the end.
            previousAction.setEnabled(size > 0 && (selectedIndices.length == 0 || selectedIndices[0] > 0));
            nextAction.setEnabled(size > 0 && (selectedIndices.length == 0 || selectedIndices[selectedIndices.length - 1] < size - 1));
        }
    }

    JList<CommentSearch.CommentSearchResult> getList() {
        return list;
    }

    /**
     * Signals that the panel is displayed/hidden.
     *
     * @param activeState <code>true</code> if active, <code>false</code> if inactive.
     */
    void setActive(boolean activeState) {
        // Repeated calls with the same state do nothing, so listeners are never added twice.
        if (activeState != active) {
            active = activeState;
            Document document = editor.getDocument();
            if (active) {
                reviewManager.addListener(reviewChangeListener);
                document.addDocumentListener(documentListener);
                editor.getTextComponent().addCaretListener(caretListener);
                // Reloads at once because changes made while inactive were not tracked.
                reloadComments();
            } else {
                reviewManager.removeListener(reviewChangeListener);
                document.removeDocumentListener(documentListener);
                editor.getTextComponent().removeCaretListener(caretListener);
                // Stopping both timers keeps a queued reload or caret sync from running after
                // deactivation.
                refreshTimer.stop();
                caretTimer.stop();
            }
        }
    }

    private void restartRefreshTimer() {
        refreshTimer.stop();
        refreshTimer.start();
    }

    /**
     * Runs when the caret timer fires and selects the list row of the thread under the caret.
     */
    void onCaretChanged() {
        caretTimer.stop();
        int caretPosition = editor.getTextComponent().getCaretPosition();
        selectCommentAtOffset(caretPosition);
    }

    /**
     * Reloads the comments list if necessary.
     */
    void refreshIfNeeded() {
        refreshTimer.stop();
        // A reload happens when a comment change set needsReload, when filter text is present
        // (matching can use the commented range text, which document edits change), or when the
        // manager's comment count differs from the count at the last reload.
        if (needsReload || !filterField.getTextField().getText().trim().isEmpty()
                || reviewManager.getComments().size() != commentCount) {
            reloadComments();
        }
    }

    /**
     * Reload the comments in the list.
     */
    void reloadComments() {
        // Stops any pending refresh, since this reload covers it.
        refreshTimer.stop();
        needsReload = false;
        // Remember the selected comments for restoring the selection.
        List<Comment> selectedComments = new ArrayList<>();
        // Selected comments are kept before the model is cleared so the same threads can be
        // selected again afterwards.
        for (CommentSearch.CommentSearchResult selectedResult : list.getSelectedValuesList()) {
            selectedComments.add(selectedResult.getComment());
        }
        // Load the comments.
        List<CommentThread> threads = reviewManager.getThreads();
        // Counts comments over all threads, whatever the filter, for refreshIfNeeded.
        commentCount = 0;
        for (CommentThread thread : threads) {
            commentCount += thread.getComments().size();
        }
        // Filters and orders the threads with the current text and sort order; getRangeText
        // supplies the commented content for matching.
        List<CommentSearch.CommentSearchResult> results = CommentSearch.search(
            threads,
            filterField.getTextField().getText(),
            ReviewSortOrder.getCurrent(),
            this::getRangeText);

        // The flag keeps the clearing and refilling of the model from moving the editor selection.
        updatingSelection = true;
        try {
            listModel.clear();
            List<Integer> selectedIndexes = new ArrayList<>();
            for (int i = 0; i < results.size(); i++) {
                listModel.addElement(results.get(i));
                // Each row whose comment is in the same thread as a previously selected comment is
                // selected again, so a whole thread can come back selected; a row is added once
                // for each matching comment.
                for (Comment comment : selectedComments) {
                    if (comment.isSameThread(results.get(i).getComment())) {
                        selectedIndexes.add(i);
                    }
                }
            }

            int[] indexes = new int[selectedIndexes.size()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = selectedIndexes.get(i);
            }
            // Restore the selection.
            list.setSelectedIndices(indexes);
        } finally {
            updatingSelection = false;
        }

        // Needed even when the selection is unchanged, because the row count may have changed
        // without any selection event firing.
        updateNavigationState();
    }

    /**
     * Returns the document text from the thread's start to its end, so start 10 and end 25 give 15
     * characters; offsets outside the document give null, which callers treat as no content.
     */
    private String getRangeText(CommentThread thread) {
        try {
            return editor.getDocument().getText(thread.getStart(), thread.getEnd() - thread.getStart());
        } catch (BadLocationException e) {
            return null;
        }
    }

    private void selectCommentAtOffset(int offset) {
        // A null thread, meaning none at the offset, leaves the selection untouched.
        CommentThread thread = reviewManager.getThreadAt(offset);
        if (thread != null) {
            CommentSearch.CommentSearchResult selectedResult = list.getSelectedValue();
            // Skips the search when the selected row already belongs to this thread, so moving the
            // caret within a commented range keeps the current selection.
            if (selectedResult == null || !selectedResult.getThread().getRoot().isSameThread(thread.getRoot())) {
                // Find item index.
                for (int i = 0; i < listModel.getSize(); i++) {
                    // Matches against the thread root and selects the first matching row in the
                    // current filtered order; if the filter hides the thread, nothing changes.
                    if (listModel.get(i).getComment().isSameThread(thread.getRoot())) {
                        // The flag stops the list listener from moving the editor selection to the
                        // comment's range and away from the caret.
                        updatingSelection = true;
                        try {
                            // Found it.
                            list.setSelectedIndex(i);
                            list.ensureIndexIsVisible(i);
                        } finally {
                            updatingSelection = false;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Resolves the row's comment through the manager and selects its start-to-end range in the
     * editor; a null row or an unresolved comment does nothing.
     */
    private void selectInEditor(CommentSearch.CommentSearchResult result) {
        Comment resolvedComment = result != null ? reviewManager.getResolvedComment(result.getComment()) : null;
        if (resolvedComment != null) {
            // The pending caret sync is cancelled and the flag set, so the caret move caused by
            // select does not select a list row again.
            caretTimer.stop();
            updatingSelection = true;
            try {
                editor.getTextComponent().select(resolvedComment.getStart(), resolvedComment.getEnd());
            } finally {
                updatingSelection = false;
            }
        }
    }

    /**
     * Passes the row's comment to CommentActions.addReply and selects the returned comment with
     * navigation; selectComment ignores a null return.
     */
    void editComment(CommentSearch.CommentSearchResult commentSearchResult) {
        Comment addedComment = CommentActions.addReply(reviewManager, commentSearchResult.getComment());
        selectComment(addedComment, true);
    }

    /**
     * Creates a reply on the row's thread through CommentActions.createReply and selects it the
     * same way.
     */
    void replyToComment(CommentSearch.CommentSearchResult commentSearchResult) {
        Comment addedReplay = CommentActions.createReply(reviewManager, commentSearchResult.getThread());
        selectComment(addedReplay, true);
    }

    /**
     * Does nothing while inactive or for null. Reloads first so a comment that was just added is
     * in the model, then selects the first row in its thread.
     */
    void selectComment(Comment comment, boolean navigate) {
        if(comment != null && active) {
            // Reload the comments.
            reloadComments();
            // Find the comment and select it.
            for (int i = 0; i < listModel.getSize(); i++) {
                if (listModel.get(i).getComment().isSameThread(comment)) {
                    // With navigate, selectIndex focuses the list and lets the editor follow;
                    // otherwise the row is selected silently under the flag.
                    if (navigate) {
                        selectIndex(i);
                    } else {
                        updatingSelection = true;
                        try {
                            list.setSelectedIndex(i);
                            list.ensureIndexIsVisible(i);
                        } finally {
                            updatingSelection = false;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Removes the selected comments.
     */
    void removeSelectedComments() {
        // Collects the comments behind all selected rows and removes them in one manager call;
        // with no selection the manager is not called.
        List<Comment> selectedComments = new ArrayList<>();
        for (CommentSearch.CommentSearchResult selectedResult : list.getSelectedValuesList()) {
            selectedComments.add(selectedResult.getComment());
        }
        if(!selectedComments.isEmpty()) {
            reviewManager.removeComments(selectedComments);
        }
    }

    private void maybeShowPopup(MouseEvent event) {
        if (event.isPopupTrigger()) {
            // Check if the selection takes place.
            int selectionIndex = list.locationToIndex(event.getPoint());
            if (selectionIndex != -1) {
                if (!list.isSelectedIndex(selectionIndex)) {
                    list.setSelectedIndex(selectionIndex);
                }
            }
            createPopupMenu().show(list, event.getX(), event.getY());
            event.consume();
        }
    }

    @Override
    public void showContextMenu() {
        // For keyboard invocation, the menu opens below the lead row when that row is selected, or
        // else at the top-left of the visible area, 5 pixels in.
        int leadIndex = list.getLeadSelectionIndex();
        Rectangle rect = leadIndex != -1 && list.isSelectedIndex(leadIndex)
                ? list.getCellBounds(leadIndex, leadIndex)
                : null;
        if (rect != null) {
            createPopupMenu().show(list, rect.x + 5, rect.y + rect.height);
        } else {
            Rectangle visibleRect = list.getVisibleRect();
            createPopupMenu().show(list, visibleRect.x + 5, visibleRect.y);
        }
    }

    /**
     * Entries depend on the selection: edit, reply and done need exactly one row, remove needs at
     * least one, remove all is always shown, and the author filter needs one row with an author.
     */
    private PopupMenu createPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(null);
        List<CommentSearch.CommentSearchResult> selectedComments = list.getSelectedValuesList();
        CommentSearch.CommentSearchResult comment = selectedComments.size() == 1
                ? selectedComments.get(0)
                : null;

        if (comment != null) {
            // Add Comment/Reply.
            String key = CommentActions.getCommentActionKey(reviewManager, comment.getComment());
            popupMenu.add(new ActionItem2(messages.getString(key), Icons.getIcon("/images/CommentChange16.png"), key) {
                @Override
                protected void exe(ActionEvent evt) {
                    editComment(comment);
                }
            });

            // Add reply
            ActionItem2 replyAction = new ActionItem2(messages.getString("Add_reply") + "...", Icons.getIcon("/images/ReplyComment16.png"), "Add_reply") {
                @Override
                protected void exe(ActionEvent evt) {
                    replyToComment(comment);
                }
            };
            replyAction.setEnabled(reviewManager.canReply(comment.getThread()));
            popupMenu.add(replyAction);

            // Add Done.
            CommentThread thread = comment.getThread();
            CheckBoxMenuItem doneMenuItem = new CheckBoxMenuItem(messages.getString("Mark_as_done"));
            doneMenuItem.setSelected(reviewManager.isThreadResolved(thread));
            // Toggles from the manager's current resolved state at click time, not from the
            // checkbox state.
            doneMenuItem.addActionListener(e -> reviewManager.setThreadDone(thread, !reviewManager.isThreadResolved(thread)));
            // Marking done and removing are disabled when the manager reports tracking as
            // unavailable.
            doneMenuItem.setEnabled(reviewManager.isTrackingAvailable());
            popupMenu.add(doneMenuItem);
            popupMenu.addSeparator();
        }
        if (!selectedComments.isEmpty()) {
            // Add Remove.
            String key = selectedComments.size() > 1 ? "Review_remove_comments" : "Review_remove_comment";
            ActionItem2 removeAction = new ActionItem2(messages.getString(key), Icons.getIcon("/images/RemoveComment16.png"), key) {
                @Override
                protected void exe(ActionEvent evt) {
                    removeSelectedComments();
                }
            };
            removeAction.setEnabled(reviewManager.isTrackingAvailable());
            popupMenu.add(removeAction);
        }
        // Add Remove All
        ActionItem2 removeAllAction = new ActionItem2(messages.getString("Remove_all_comments"), null, "Remove_all_comments") {
            @Override
            protected void exe(ActionEvent evt) {
                reviewManager.removeAllComments();
            }
        };
        removeAllAction.setEnabled(reviewManager.hasComments() && reviewManager.isTrackingAvailable());
        popupMenu.add(removeAllAction);

        if (comment != null && comment.getComment().getAuthor() != null) {
            popupMenu.addSeparator();
            // The author is wrapped in double quotes when written into the filter field.
            String searchForAuthor = comment.getComment().getAuthor();
            // Filter the comments with the author.
            popupMenu.add(new ActionItem2(MessageFormat.format(messages.getString("Show_only_reviews_by_author"), searchForAuthor), null, "Show_only_reviews_by_author") {
                @Override
                protected void exe(ActionEvent evt) {
                    // Populate the search field with the author.
                    filterField.getTextField().setText("\"" + searchForAuthor + "\"");
                }
            });
        }
        return popupMenu;
    }

    private SearchField createFilterField() {
        // The background comes from a new text field, except on macOS, where the panel background
        // is used.
        Color bGround = new UndoableTextField().getBackground();
        if (PlatformDetector.isMacOS()) {
            bGround = getBackground();
        }
        // Filter history is read from and written back to the review.filter.history option.
        SearchedExpressions se = (SearchedExpressions)
            Options.getInstance().getObjectProperty("review.filter.history");
        return new SearchField(bGround, SearchIcons.FILTER, messages.getString("Filter_hint"), se) {
            @Override
            protected void filterChanged(String searchStr) {
                // Every filter change rebuilds the list at once rather than through the refresh
                // timer.
                reloadComments();
            }

            @Override
            protected void transferFocusToResults() {
                // Moving focus to the results selects the first row when none is selected and the
                // list is not empty.
                if (list.getSelectedIndex() == -1) {
                    // Set the selection instead.
                    if (listModel.getSize() > 0) {
                        list.setSelectedIndex(0);
                    }
                }
                list.requestFocus();
            }

            @Override
            protected void historyChanged(SearchedExpressions se) {
                Options.getInstance().setObjectProperty("review.filter.history", se);
            }
        };
    }

    private Component createSettingsMenu() {
        SettingsMenuButton button = new SettingsMenuButton(Icons.getIcon("/images/Settings16.png"), messages.getString("Settings"), null);
        button.setCategories(new String[] {"Review"});

        // The show-time toggle is tied to the review.view.show.review.time option that the
        // renderer reads; the repaint is queued to run later on the event thread.
        button.addToggleAction(new ActionItem2(
            messages.getString("Show_review_time"), null, "Show_review_time") {
            @Override
            protected void exe(ActionEvent evt) {
                EdtRunner.runLater(ReviewPanel.this::refreshRenderer);
            }
        }, Options.getInstance().getBooleanProperty("review.view.show.review.time"),
            "review.view.show.review.time");

        button.addSeparator();

        // Sort by date menus.
        SortMenu sortByDateMenu = new SortMenu(messages.getString("Sort_by_date"), null);
        ButtonGroup sortByDateMenuGroup = new ButtonGroup();
        addSortItem(sortByDateMenu, sortByDateMenuGroup, "Oldest_to_newest", ReviewSortOrder.OLDEST_TO_NEWEST);
        addSortItem(sortByDateMenu, sortByDateMenuGroup, "Newest_to_oldest", ReviewSortOrder.NEWEST_TO_OLDEST);
        addSortItem(sortByDateMenu, sortByDateMenuGroup, "No_sorting", ReviewSortOrder.DOCUMENT_ORDER);
        button.addMenu(sortByDateMenu);

        return button.getComponent();
    }

    private void addSortItem(SortMenu sortByDateMenu, ButtonGroup sortByDateMenuGroup, String key, ReviewSortOrder order) {
        ThemedRadioMenuItem sortByDateItem = new ThemedRadioMenuItem(messages.getString(key));
        sortByDateItem.setSelected(ReviewSortOrder.getCurrent() == order);
        // Choosing an order stores its name under the sort option and rebuilds the list.
        sortByDateItem.addActionListener(e -> {
            Options.getInstance()
                .setStringProperty("author.review.panel.sort.reviews.by.date", order.toString());
            reloadComments();
        });
        sortByDateMenuGroup.add(sortByDateItem);
        sortByDateMenu.add(sortByDateItem);
    }
}
