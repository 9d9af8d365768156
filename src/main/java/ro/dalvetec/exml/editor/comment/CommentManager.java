package ro.dalvetec.exml.editor.comment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.changetracking.TimestampFormatter;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.util.UniqueIdGenerator;

/**
 * Tracks the comments of a Markdown document and applies undoable changes to them.
 */

public class CommentManager {
	private static final Translator messages = I18nManager.getTranslator();

	private static final Logger LOG = LoggerFactory.getLogger(CommentManager.class.getName());
  
  /** The host of the observed document. */
  private final CommentHost host;

  /** The list of the comments in the observed document. */
  private volatile List<CommentEntry> comments = Collections.emptyList();

  /** The list of listeners. */
  private final List<Refreshable> listeners = new ArrayList<>();

  /**
   * Create a comment manager associated with a host.
   *
   * @param host Host of the observed document, not null.
   */
  public CommentManager(CommentHost host) {
    this.host = host;
  }

  public boolean hasComments() {
  	return !comments.isEmpty();
  }

  public void clearComments() {
    setComments(Collections.emptyList());
  }
  
  /**
   * Create a snapshot of current tracked comments.
   *
   * @return the snapshot of current comments
   */
  public CommentSnapshot getSnapshot() {
    // Holds the current read-only list. setComments always installs a fresh list, so later changes
    // never alter the snapshot.
    return new CommentSnapshot(comments);
  }

  /**
   * Restore the tracked comments from the supplied snapshot.
   *
   * @param commentSnapshot the snapshot
   */
  public void restoreSnapshot(final CommentSnapshot commentSnapshot) {
    // Replaces the tracked list directly; no undo step is recorded.
    setComments(commentSnapshot.comments);
  }

  /**
   * Add comments.
   *
   * @param commentsToAdd Comments to add, not null.
   */
  public void addComments(List<Comment> commentsToAdd) {
    List<CommentEntry> newComments = new ArrayList<>(this.comments);
    for (Comment comment : commentsToAdd) {
      CommentEntry commentEntry = createEntry(comment);
      if (commentEntry != null) {
        newComments.add(commentEntry);
      }
    }
    setComments(newComments);
  }

  /** Notifies all the listeners that the comments datamodel has changed. */
  public void notifyListeners() {
    host.showThreads(getThreads());

    // Iterates over a copy so a listener that adds or removes listeners during refresh does not
    // break the loop.
    for (Refreshable listener : new ArrayList<>(listeners)) {
      listener.refresh();
    }
  }

  /**
   * Add a comment at the selection.
   * 
   * @return The comment. <code>null</code> if the comment was not added. <br>
   */
  public Comment addCommentAtSelection() {
    Comment comment = null;
    int selStart = host.getSelectionStart();
    // Selection end as used by the bounds check below; nothing is added unless start < end.
    int selEnd = host.getSelectionEnd();
    if (selStart < selEnd && isCommentsEnabled() && isTrackingAvailable()) {
      String currentUser = currentAuthor();
      String commentText = host.askForComment(currentUser);
      // A null or blank text from the host means nothing is added.
      if (commentText != null && !commentText.trim().isEmpty()) {
        comment = addComment(selStart, selEnd, currentUser, commentText);
      }
    }
    return comment;
  }
  
  /**
   * Useful to create a comment from a text selection.
   *  
   * @param start The start position.
   * @param end The end position.
   * @param name The author name.
   * @param text The comment text.
   * 
   * @return The comment. <code>null</code> if the comment was not added. <br>
   */
  public Comment addComment(int start, int end, String name, String text) {
    if (!isTrackingAvailable()) {
      return null;
    }
    
    int[] zone = CommentConverter.expandToCommentBounds(host.getText(), start, end);
    Comment comment = Comment.create(name, currentTimestamp(), text, zone[0], zone[1]);
    
    CommentEntry commentEntry = createEntry(comment);
    if (commentEntry != null) {
      List<CommentEntry> entries = new ArrayList<>();
      entries.add(commentEntry);

      // The change is applied first and the undo step recorded afterwards. Undo removes exactly
      // the entries added here.
      addAllEntries(entries);
      
      postUndoable(
          "Add_Comment",
          () -> removeAllEntries(entries), 
          () -> addAllEntries(entries));
    }
   
    return commentEntry != null ? comment : null;
  }

  /**
   * Add a reply to the comment thread at the given offset.
   *
   * @param offset    the offset of the thread.
   *
   * @return the comment if it could be added.
   */
  public Comment addReplyAt(int offset) {
    Comment comment = null;
    CommentThread thread = getThreadAt(offset);
    if (thread != null && isCommentsEnabled() && canReply(thread)) {
      String currentUser = currentAuthor();
      String replyText = host.askForReply(thread);
      if (replyText != null && !replyText.trim().isEmpty()) {
        comment = addReply(thread, currentUser, replyText);
      }
    }
    return comment;
  }
  
  /**
   * Useful to add a reply to a given comment thread.
   *  
   * @param thread The comment thread.
   * @param name The author name.
   * @param text The comment text.
   * 
   * @return The comment. <code>null</code> if the comment was not added. <br>
   */
  public Comment addReply(CommentThread thread,
                          String name,
                          String text) {
    if (!canReply(thread)) {
      return null;
    }
    
    CommentEntry rootReference = findEntry(thread.getRoot());
    Comment rootComment = rootReference != null ? rootReference.getSpanComment() : null;
    if (rootComment == null) {
      return null;
    }
    CommentEntry rootEntry;
    if (rootComment.getId() != null) {
      rootEntry = rootReference;
    } else {
      // A root without an id gets a generated one so the reply can reference it. The id-bearing
      // copy replaces the original only inside the add action, and undo puts the id-less original
      // back.
      rootEntry = rootReference.withComment(rootReference.comment.withId(UniqueIdGenerator.generateId()));
    }
    
    Comment reply = Comment.createReply(name, currentTimestamp(), text, rootComment.getStart(), rootComment.getEnd(), rootEntry.comment.getId());
    CommentEntry replyEntry = createEntry(reply);
    if (replyEntry == null) {
      return null;
    } 

    // The same action is run now and reused as the redo handler. Root replacement and reply
    // insertion happen in one modification, so listeners see them together.
    Runnable addAction = () -> {
      modifyComments(copy -> {
        replaceEntry(copy, rootReference, rootEntry);
        copy.add(replyEntry);
      });
    };
    addAction.run();
    
    postUndoable("Add_reply",
        () -> {
          // Undo removes the reply before swapping the root back, mirroring the add order.
          modifyComments(copy -> {
            copy.remove(replyEntry);
            replaceEntry(copy, rootEntry, rootReference);
          });
        },
        addAction);

    return reply;
  }
  
  /**
   * Remove the comment thread at the given offset.
   * @param offset The offset.
   * @return <code>true</code> if removed.
   */
  public boolean removeCommentsAt(int offset) {
    boolean done = false;
    CommentThread thread = getThreadAt(offset);
    if (thread != null && isTrackingAvailable()) {
      List<CommentEntry> removed = new ArrayList<>();
      for (CommentEntry entry : comments) {
        if (containsComment(thread.getComments(), entry.comment)) {
          removed.add(entry);
        }
      }
      removeWithUndo("Review_remove_comment", removed);
      done = true;
    }
    return done;
  }

  /**
   * Add a listener.
   *
   * @param listener The listener.
   */
  public void addListener(Refreshable listener) {
    // A listener is registered at most once.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  /**
   * Remove a listener.
   *
   * @param listener The listener.
   */
  public void removeListener(Refreshable listener) {
    // Removing a listener that is not registered does nothing.
    listeners.remove(listener);
  }

  /**
   * Check if a comment can be edited.
   *
   * @param comment The comment, not <code>null</code>. <br>
   *
   * @return <code>true</code> if the comment is owned and not marked as done. <br>
   */
  public boolean canEditComment(Comment comment) {
    CommentEntry commentEntry = findEntry(comment);
    // Falls back to the given comment when it is no longer tracked, so the check still works on a
    // stale reference.
    Comment spanComment = commentEntry != null ? commentEntry.comment : comment;
    String author = spanComment.getAuthor();
    return isTrackingAvailable() && !spanComment.isDone() && author != null && author.equals(currentAuthor());
  }

  /**
   * @return <code>true</code> if a comment can be replied. <br>
   */
  public boolean canReply(CommentThread thread) {
    return isTrackingAvailable() && !isThreadResolved(thread);
  }
  
  /**
   * @return <code>true</code> if the track changes is currently available. <br>
   */
  public boolean isTrackingAvailable() {
    return host.isEnabled();
  }
  
  /**
   * Check if a thread is done.
   *
   * @param thread The thread.
   *
   * @return <code>true</code> if the thread is done. <br>
   */
  public boolean isThreadResolved(CommentThread thread) {
    CommentEntry rootReference = findEntry(thread.getRoot());
    Comment rootComment = rootReference != null ? rootReference.comment : thread.getRoot();
    return rootComment.isDone();
  }
  
  /**
   * Edit a comment.
   *
   * @param spanComment The comment, not <code>null</code>. <br>
   * @param text The new text. <br>
   *
   * @return <code>true</code> if modified. <br>
   */
  public boolean editComment(Comment spanComment, String text) {
    CommentEntry commentEntry = isTrackingAvailable() ? findEntry(spanComment) : null;
    // Changes only when the comment is tracked and the new text is non-blank and differs from the
    // current text.
    boolean removed = commentEntry != null 
        && text != null && !text.trim().isEmpty() && !text.equals(commentEntry.comment.getText());
    if (removed) {
      replaceEntries("Edit_Comment",
          Collections.singletonList(commentEntry),
          Collections.singletonList(commentEntry.withComment(commentEntry.comment.withText(text))));
    }
    return removed;
  }
  
  /**
   * Set the 'done' status for the thread.
   *
   * @param thread The thread.
   * @param done <code>true</code> if the thread is resolved. <br>
   */
  public void setThreadDone(CommentThread thread, boolean done) {
    if (!isTrackingAvailable()) {
      return;
    }
    
    // Uses the current version of the thread, falling back to the given one when it is no longer
    // found.
    CommentThread adaptedThread = findThread(thread.getRoot());
    if (adaptedThread == null) {
      adaptedThread = thread;
    }
    List<CommentEntry> oldEntries = new ArrayList<>();
    List<CommentEntry> newEntries = new ArrayList<>();
    for (Comment comment : adaptedThread.getComments()) {
      CommentEntry commentEntry = findEntry(comment);
      if (commentEntry != null) {
        oldEntries.add(commentEntry);
        newEntries.add(commentEntry.withComment(commentEntry.comment.withDone(done)));
      }
    }
    // No undo step is recorded when none of the thread's comments are still tracked.
    if (!oldEntries.isEmpty()) {
      replaceEntries("Mark_as_done", oldEntries, newEntries);
    }
  }
  
  /**
   * Remove comments.
   *
   * @param toRemove The comments.
   *
   * @return <code>true</code> if removed. <br>
   */
  public boolean removeComments(List<Comment> toRemove) {
    if (!isTrackingAvailable()) {
      return false;
    }
    
    // Works on span comments, so entries with a collapsed span are not seen as parents here. They
    // are still removed if they match a collected comment.
    List<Comment> tracked = getComments();
    Map<String, List<Comment>> trackedById = groupByKey(tracked);
    List<Comment> toRemoveWithChildren = new ArrayList<>();
    for (Comment comment : toRemove) {
      collectRelatedComments(comment, tracked, trackedById, toRemoveWithChildren);
    }
    
    List<CommentEntry> removed = new ArrayList<>();
    for (CommentEntry entry : comments) {
      if (containsComment(toRemoveWithChildren, entry.comment)) {
        removed.add(entry);
      }
    }
    
    boolean done = !removed.isEmpty();
    if (done) {
      // The message depends on how many comments were requested, not on how many entries are
      // actually removed.
      removeWithUndo(toRemove.size() > 1 ? "Review_remove_comments" : "Review_remove_comment", removed);
    }
    
    return done;
  }
  
  /**
   * Remove all comments.
   *
   * @return <code>true</code> if removed. <br>
   */
  public boolean removeAllComments() {
    List<CommentEntry> removed = new ArrayList<>(this.comments);
    // Nothing is removed, and no undo step is recorded, when the list is empty or tracking is off.
    boolean done = !removed.isEmpty() && isTrackingAvailable();
    if (done) {
      removeWithUndo("Remove_all_comments", removed);
    }
    return done;
  }
  
  /**
   * Find the current comment equivalent to the given one.
   *
   * @param comment The comment holder.
   *
   * @return The equivalent comment tracked. <code>null</code> if the comment is not tracked anymore. <br>
   */
  public Comment getResolvedComment(Comment comment) {
    CommentEntry commentEntry = findEntry(comment);
    return commentEntry != null ? commentEntry.getSpanComment() : null;
  }
  
  /**
   * Find a thread with the given comment reference.
   * 
   * @param comment The root comment reference. <br>
   * @return The thread, <code>null</code> if not found. <br>
   */
  public CommentThread findThread(Comment comment) {
    for (CommentThread thread : getThreads()) {
      if (containsComment(thread.getComments(), comment)) {
        return thread;
      }
    }
    return null;
  }
  
  private static void collectRelatedComments(final Comment comment,
                                             final List<Comment> comments,
                                             final Map<String, List<Comment>> commentsByParentId,
                                             final List<Comment> related) {
    // The membership check stops revisits, which also ends recursion when parent links form a
    // cycle.
    if (!containsComment(related, comment)) {
      related.add(comment);
      for (Comment child : comments) {
        // Pulls in every reply whose parent belongs to the thread of the comment being removed,
        // then their replies in turn.
        if (child.isReply() && comment.isSameThread(findParentComment(child, commentsByParentId))) {
          collectRelatedComments(child, comments, commentsByParentId, related);
        }
      }
    }
  }

  /**
   * @return <code>true</code> if it exists a comment thread at the given offset.    
   */
  public boolean hasThreadAt(int offset) {
    return getThreadAt(offset) != null;
  }
  
  /**
   * @return The comment thread at the given offset, <code>null</code> if not found.
   */
  public CommentThread getThreadAt(int offset) {
    CommentThread thread = null;
    for (CommentThread candidate : getThreads()) {
      boolean contains = candidate.containsOffset(offset);
      // Keeps the innermost thread. A candidate replaces the current pick only when it lies inside
      // it, so with threads [0,50) and [10,20) offset 15 gives [10,20). Of two partly overlapping
      // threads, the first one met stays.
      if (contains && (thread == null || candidate.getStart() >= thread.getStart() && candidate.getEnd() <= thread.getEnd())) {
        thread = candidate;
      }
    }
    return thread;
  }
  
  /**
   * @return The list of comment threads in the current content.
   */
  public List<CommentThread> getThreads() {
    List<Comment> commentsList = getComments();
    Map<String, List<Comment>> commentsById = groupByKey(commentsList);
    // Linked map so threads come out in the order their first comment appears in the tracked list.
    Map<Comment, CommentThread> threadByComment = new LinkedHashMap<>();
    for (Comment comment : commentsList) {
      // The comment count is the iteration bound that stops cycle loops in findRootComment.
      Comment rootComment = findRootComment(comment, commentsById, commentsList.size());
      CommentThread thread = threadByComment.get(rootComment);
      if (thread == null) {
        thread = new CommentThread(rootComment);
        threadByComment.put(rootComment, thread);
      }
      // Identity compare: a comment that resolves to itself is the root and is not added again as
      // a reply.
      if (comment != rootComment) {
        thread.addReply(comment);
      }
    }
    return new ArrayList<>(threadByComment.values());
  }
  
  /**
   * @return The tracked comments with their current spans.
   */
  public List<Comment> getComments() {
    List<CommentEntry> commentsTmp = comments;
    List<Comment> commentsList = new ArrayList<>(commentsTmp.size());
    for (CommentEntry comment : commentsTmp) {
      Comment spanComment = comment.getSpanComment();
      if (spanComment != null) {
        commentsList.add(spanComment);
      }
    }
    return commentsList;
  }
  
  /**
   * Create the comment transfer text.
   *
   * @param selText The selected text.
   *
   * @return The new text. <br>
   */
  public String findCommentText(String selText) {
    return CommentConverter.buildCommentedText(selText, getComments());
  }
  
  /**
   * Inserts the tracked comments as markers in the given text.
   * 
   * @param text The text to mark.
   */
  public CommentConverter.FormattedComments formatComments(String text) {
    return CommentConverter.formatComments(text, getComments());
  }
  
  /**
   * Get the threads at the given offset as HTML.
   * 
   * @param offset The offset.
   * @return The HTML of the threads, <code>null</code> if there are none.
   */
  public String getThreadsHtml(int offset) {
    StringBuilder result = new StringBuilder();
    for (CommentThread thread : getThreads()) {
      if (thread.containsOffset(offset)) {
        if (result.length() > 0) {
          result.append("<hr/>");
        }
        result.append(thread.toHtml());
      }
    }
    // Threads are separated by a rule; null when no thread covers the offset.
    return result.length() > 0 ? "<html><body>" + result + "</body></html>" : null;
  }
  
  private static Comment findRootComment(Comment comment, Map<String, List<Comment>> commentsById, int maxIter) {
    Comment rootComment = comment;
    // The walk is bounded by the number of comments so that parent ids forming a cycle cannot loop
    // forever. It stops at a comment that is not a reply, or one whose parent cannot be found, and
    // that comment becomes the thread root.
    for (int n = 0; n <= maxIter && rootComment.isReply(); n++) {
      Comment parentComment = findParentComment(rootComment, commentsById);
      if (parentComment == null) {
        break;
      }
      rootComment = parentComment;
    }
    return rootComment;
  }
  
  /**
   * Candidates are the comments whose id equals this comment's parent id. A candidate with exactly
   * the same span wins at once. Otherwise the winner is the innermost candidate covering the
   * comment's start: latest start, and on equal starts the earlier end. Example: candidates [0,20)
   * and [5,10), reply start 6, picks [5,10).
   */
  private static Comment findParentComment(final Comment comment, final Map<String, List<Comment>> commentsById) {
    Comment parentComment = null;
    List<Comment> candidates = commentsById.get(comment.getParentId());
    if (candidates != null) {
      int start = comment.getStart();
      for (Comment candidate : candidates) {
        // Identity check so a comment is never chosen as its own parent.
        if (candidate != comment) {
          int candidateStart = candidate.getStart();
          int candidateEnd = candidate.getEnd();
          if (candidateStart == start && candidateEnd == comment.getEnd()) {
            return candidate;
          }
          if (candidateStart <= start && start < candidateEnd
              && (parentComment == null
                  || candidateStart > parentComment.getStart()
                  || candidateStart == parentComment.getStart() && candidateEnd < parentComment.getEnd())) {
            
            parentComment = candidate;
          }
        }
      }
    }
    return parentComment;
  }
  
  private static Map<String, List<Comment>> groupByKey(final List<Comment> items) {
    Map<String, List<Comment>> itemsById = new HashMap<>();
    for (Comment item : items) {
      String identifier = item.getId();
      // Comments without an id are not indexed, so they can never be found as a parent.
      if (identifier == null) {
        continue;
      }
      List<Comment> shared = itemsById.computeIfAbsent(identifier, identifier2 -> new ArrayList<>());
      shared.add(item);
    }
    return itemsById;
  }
  
  private CommentEntry createEntry(Comment comment) {
    CommentEntry entry = null;

    // Both ends must map to an anchor. Otherwise no entry is made, the comment is dropped with a
    // warning, and callers get null.
    ThreadAnchor startPosition = host.getThreadAt(comment.getStart());
    ThreadAnchor endPosition = host.getThreadAt(comment.getEnd());
    if (startPosition != null && endPosition != null) {
      entry = new CommentEntry(comment, startPosition, endPosition);
    } else {
      LOG.warn("Cannot track the content commented by " + comment);
    }

    return entry;
  }

  private CommentEntry findEntry(Comment comment) {
    for (CommentEntry entry : comments) {
      // Matching uses isSameThread and returns the first matching entry in list order.
      if (entry.comment.isSameThread(comment)) {
        return entry;
      }
    }
    return null;
  }

  private static boolean containsComment(final List<Comment> comments, final Comment expected) {
    for (Comment comment : comments) {
      if (comment.isSameThread(expected)) {
        return true;
      }
    }
    return false;
  }

  private void addAllEntries(List<CommentEntry> entries) {
    modifyComments(copy -> {
      copy.addAll(entries);
    });
  }
  
  private void removeAllEntries(List<CommentEntry> entries) {
    modifyComments(copy -> {
      copy.removeAll(entries);
    });
  }
  
  private void removeWithUndo(String transactionId, List<CommentEntry> toRemove) {
    // Remember the original indexes so that undo restores the entries at their positions
    TreeMap<Integer, CommentEntry> entriesByIndex = new TreeMap<>();
    List<CommentEntry> originalComments = comments;
    for (CommentEntry commentEntry : toRemove) {
      int idx = originalComments.indexOf(commentEntry);
      // Entries no longer in the list are not recorded, so undo does not bring them back.
      if (idx != -1) {
        entriesByIndex.put(idx, commentEntry);
      }
    }
    removeAllEntries(toRemove);
    final TreeMap<Integer, CommentEntry> removedByIdx = entriesByIndex;
    postUndoable(
        transactionId, 
        () -> {
          modifyComments(copy -> {
            removedByIdx.forEach((idx, comment) -> {
              // Ascending reinsertion rebuilds the original order. Removing b and d (indexes 1, 3)
              // from [a,b,c,d,e] leaves [a,c,e]; inserting b at 1, then d at 3, gives back
              // [a,b,c,d,e]. The min clamps an index that is past the end of a list that has since
              // shrunk.
              copy.add(Math.min(idx, copy.size()), comment);
            });
          });
        }, 
        () -> removeAllEntries(toRemove));
  }
  
  private static void replaceEntry(final List<CommentEntry> comments, final CommentEntry oldEntry, final CommentEntry newEntry) {
    int idx = comments.indexOf(oldEntry);
    if (idx != -1) {
      comments.set(idx, newEntry);
    }
  }

  private void replaceEntries(String commentId, List<CommentEntry> oldEntries, List<CommentEntry> entries) {
    Runnable doHandler = () -> {
      modifyComments(copy -> {
        // Old and new entries are paired by index, so both lists must be the same size. Entries
        // that are no longer present are skipped.
        for (int i = 0; i < oldEntries.size(); i++) {
          replaceEntry(copy, oldEntries.get(i), entries.get(i));
        }
      });
    };
    doHandler.run();
    postUndoable(
        commentId, 
        () -> {
          modifyComments(copy -> {
            for (int i = 0; i < entries.size(); i++) {
              replaceEntry(copy, entries.get(i), oldEntries.get(i));
            }
          });
        }, 
        doHandler);
  }

  private void modifyComments(Consumer<List<CommentEntry>> handler) {
    // Copy-on-write: the handler edits a private copy, which is published only after it returns. A
    // handler must change only the list it receives, never the field.
    List<CommentEntry> copy = new ArrayList<>(comments);
    handler.accept(copy);
    setComments(copy);
    host.markModified();
  }
  
  private void setComments(List<CommentEntry> newComments) {
    // Copies the given list and wraps it read-only, then swaps the volatile reference in one step.
    // Readers that took the old reference keep a consistent list, and later changes to the
    // caller's list do not leak in. Listeners are notified on every call.
    this.comments = Collections.unmodifiableList(new ArrayList<>(newComments));
    notifyListeners();
  }
  
  private void postUndoable(String messageId, Runnable undoHandler, Runnable redoHandler) {
    host.postEdit(new CommentChange() {
      @Override
      public String getPresentationName() {
        return messages.getString(messageId);
      }
      @Override
      public void undo() {
        undoHandler.run();
      }
      @Override
      public void redo() {
        redoHandler.run();
      }
    });
  }
  
  private static String currentTimestamp() {
    return TimestampFormatter.formatTimestamp(Calendar.getInstance().getTimeInMillis());
  }
  
  /**
   * The text that starts a new line when a line is broken inside a commented range: the line
   * delimiter and the masked list or block quote prefix of the line, so the commented text stays
   * in its list item or quote.
   *
   * @param offset The offset where the line is broken.
   * @return The text, <code>null</code> when the offset is not commented or its line has no prefix.
   */
  public String getIndentPrefix(int offset) {
    if (!hasThreadAt(offset)) {
      return null;
    }
    String text = host.getText();
    int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
    int contentStart = Math.min(ListPrefixMap.parse(text).getContentStart(lineStart), offset);
    String prefix = text.substring(lineStart, contentStart);
    return prefix.isEmpty() ? null : "\n" + ListPrefixMap.maskPrefix(prefix);
  }

  public static boolean isCommentsEnabled() {
    // Comments need both the component check and the option to be on.
    boolean enabled = ComponentsValidatorProvider.getComponentsValidator().validateAccelAction("Markdown", "Add_Comment");
    if (enabled) {
      Options options = Options.getInstance();
      enabled = options.getBooleanProperty("md.enable.comments");
    }
    return enabled;
  }

  public static String currentAuthor() {
    Options options = Options.getInstance();
    return options.getStringProperty("change.tracking.author");
  }
  
  /**
   * Comment entry associated to a comment.
   */
  private static final class CommentEntry {
    /**
     * The comment.
     */
    private final Comment comment;
    /**
     * The start position of comment.
     */
    private final ThreadAnchor startPosition;
    /**
     * The end position of comment.
     */
    private final ThreadAnchor endPosition;

    /** Constructor */
    CommentEntry(Comment comment,
                        ThreadAnchor startPosition,
                        ThreadAnchor endPosition) {
      this.comment = comment;
      this.startPosition = startPosition;
      this.endPosition = endPosition;
    }
    
    CommentEntry withComment(Comment comment) {
      return new CommentEntry(comment, startPosition, endPosition);
    }
    
    /**
     * @return The comment with updated start and end span.
     */
    Comment getSpanComment() {
      int start = startPosition.getOffset();
      int end = endPosition.getOffset();
      // A span whose anchors collapsed or crossed (start >= end) yields null. The entry stays
      // tracked but is left out of getComments and therefore out of every thread.
      return start < end ? comment.withRange(start, end) : null;
    }
  }

  /**
   * Snapshot of comment manager.
   */
  public static final class CommentSnapshot {
    /** The snapshot of comments in the document. */
    private final List<CommentEntry> comments;

    /**
     * Constructor.
     *
     * @param comments Snapshot of comments.
     */
    private CommentSnapshot(final List<CommentEntry> comments) {
      this.comments = comments;
    }

    public boolean isEmpty() {
      return comments.isEmpty();
    }
  }

}
