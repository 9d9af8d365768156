package ro.dalvetec.exml.editor.comment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import ro.dalvetec.ecss.component.ui.review.ReviewSortOrder;

/**
 * Searches comment threads by author, comment text or annotated text.
 * <ul>
 * <li>{@code ""} - matches all comments</li>
 * <li>{@code "word"} - case insensitive substring search in author, comment
 * text and annotated text</li>
 * <li>{@code "\"name\""} - search for comments whose author is exactly {@code name}</li>
 * </ul>
 */
public class CommentSearch {

  private CommentSearch() {
  }

  /**
   * Return {@link CommentSearchResult}s for the given search.
   */
  public static List<CommentSearchResult> search(List<CommentThread> threads, String search,
      ReviewSortOrder comparator, Function<CommentThread,String> mdManager) {
    // Filter, then sort by position in the document
    List<CommentThread> matchingComments = new ArrayList<>();
    for (CommentThread threadInfo : threads) {
      if (matches(threadInfo, search, mdManager)) {
        matchingComments.add(threadInfo);
      }
    }
    // Threads with the same start put the wider one first, so [5,20) sorts before [5,10).
    matchingComments.sort(Comparator.comparingInt(CommentThread::getStart)
        .thenComparing(Comparator.comparingInt(CommentThread::getEnd).reversed()));

    // Sort comments by date
    if (comparator == ReviewSortOrder.OLDEST_TO_NEWEST || comparator == ReviewSortOrder.NEWEST_TO_OLDEST) {
      // Parse date for each thread
      Map<CommentThread, Long> commentToDateMap = new IdentityHashMap<>();
      // Each thread's timestamp is parsed once, not once per comparison. The keys are compared by
      // identity.
      for (CommentThread threadInfo : matchingComments) {
        Comment threadRoot = threadInfo.getRoot();
        commentToDateMap.put(threadInfo, threadRoot.getTimestampMillis());
      }

      // Sort by date
      Comparator<CommentThread> dateComparator = Comparator.comparingLong(c -> commentToDateMap.get(c));
      // List.sort is stable, so threads with equal timestamps keep the document order from the
      // sort above.
      matchingComments.sort(comparator == ReviewSortOrder.OLDEST_TO_NEWEST ? dateComparator : dateComparator.reversed());
    }

    // Map to CommentSearchResults
    List<CommentSearchResult> searchResults = new ArrayList<>();
    // A matching thread adds every one of its comments, root first, including replies that did not
    // match themselves.
    for (CommentThread threadInfo : matchingComments) {
      for (Comment comment : threadInfo.getComments()) {
        searchResults.add(new CommentSearchResult(comment, threadInfo));
      }
    }

    return searchResults;
  }

  private static boolean matches(CommentThread threadInfo, String search,
      Function<CommentThread,String> mdManager) {
    // A null search is treated as an empty one and matches every thread.
    String trimmedSearchLC = search != null ? search.trim() : "";
    if (trimmedSearchLC.isEmpty()) {
      // Always match
      return true;
    }
    else if (trimmedSearchLC.length() > 1 && trimmedSearchLC.startsWith("\"") && trimmedSearchLC.endsWith("\"")) {
      // Exact match for author only
      String exactAuthor = trimmedSearchLC.substring(1, trimmedSearchLC.length() - 1);
      for (Comment threadComment : threadInfo.getComments()) {
        // The exact author match is case sensitive, and spaces inside the quotes are kept.
        if (exactAuthor.equals(threadComment.getAuthor())) {
          // Author matches
          return true;
        }
      }
      return false;
    }
    else {
      // Case insensitive search in author and text
      String searchLC = trimmedSearchLC.toLowerCase(Locale.ROOT);
      for (Comment threadComment : threadInfo.getComments()) {
        if (containsText(threadComment.getAuthor(), searchLC)) {
          // Author matches
          return true;
        }
        else if (containsText(threadComment.getText(), searchLC)) {
          // Text matches
          return true;
        }
      }

      // Annotated text matches?
      return mdManager != null  &&  containsText(mdManager.apply(threadInfo), searchLC);
    }

  }

  private static boolean containsText(String text, String needleLC) {
    return text != null && text.toLowerCase(Locale.ROOT).contains(needleLC);
  }

  /**
   * Search result.
   */
  public static class CommentSearchResult {

    /** the comment that matches the search*/
    private final Comment comment;

    /** The comment's thread */
    private final CommentThread thread;

    CommentSearchResult(Comment text, CommentThread thread) {
      this.comment = text;
      this.thread = thread;
    }

    /**
     * The matching comment
     */
    public Comment getComment() {
      return comment;
    }

    /**
     * The comment's thread.
     */
    public CommentThread getThread() {
      return thread;
    }

    /**
     * true iff this comment is not the thread's root
     */
    public boolean isReply() {
      // This compares references, so only the thread's own root instance counts as a non-reply.
      return comment != thread.getRoot();
    }

    /**
     * Get a plain text representation of this search result.
     */
    @Override
    public String toString() {
      return (isReply() ? "  " : "") + comment.getAuthor() + ": " + comment.getText();
    }
  }
}
