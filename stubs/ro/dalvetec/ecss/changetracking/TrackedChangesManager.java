/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the manager of the tracked changes of a document. It keeps the change highlights in a list
 * and answers the queries on it.
 */
package ro.dalvetec.ecss.changetracking;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.highlight.ReviewHighlight;

/**
 * The tracked changes of a document.
 */
public class TrackedChangesManager {

  private final List<ReviewHighlight> changes = new ArrayList<>();
  private boolean trackingChanges;
  private String authorName = System.getProperty("user.name");
  private String changeDate;

  /** @return <code>true</code> while changes are tracked. */
  public boolean isTrackingChanges() {
    return trackingChanges;
  }

  /** @param tracking <code>true</code> to track changes. */
  public void setTrackingChanges(boolean tracking) {
    this.trackingChanges = tracking;
  }

  /** @param authorName The author recorded on new changes. */
  public void setAuthorName(String authorName) {
    this.authorName = authorName;
  }

  /** @return The author recorded on new changes. */
  public String getAuthorName() {
    return authorName;
  }

  /** @param changeDate The date recorded on new changes, null for the current time. */
  public void setChangeDate(String changeDate) {
    this.changeDate = changeDate;
  }

  /** @return The date recorded on new changes, or null. */
  public String getChangeDate() {
    return changeDate;
  }

  /** @param change A change highlight to keep. */
  public void addChange(ReviewHighlight change) {
    changes.add(change);
  }

  /** @param change A change highlight to drop. */
  public void removeChange(ReviewHighlight change) {
    changes.remove(change);
  }

  /**
   * @param start The interval start.
   * @param end The interval end.
   * @param strict <code>true</code> for the changes inside the interval, else those touching it.
   * @return The changes.
   */
  public List<ReviewHighlight> getHighlights(int start, int end, boolean strict) {
    List<ReviewHighlight> result = new ArrayList<>();
    for (ReviewHighlight h : changes) {
      boolean in = strict ? h.getStartOffset() >= start && h.getEndOffset() <= end
          : h.getStartOffset() <= end && h.getEndOffset() >= start;
      if (in) {
        result.add(h);
      }
    }
    return result;
  }

  /** @return The insert and delete changes. */
  public AuthorPersistentHighlight[] getChangeHighlights() {
    return getChangeHighlights(0, Integer.MAX_VALUE);
  }

  /**
   * @param start The interval start.
   * @param end The interval end.
   * @return The insert and delete changes touching the interval.
   */
  public AuthorPersistentHighlight[] getChangeHighlights(int start, int end) {
    List<AuthorPersistentHighlight> result = new ArrayList<>();
    for (ReviewHighlight h : getHighlights(start, end, false)) {
      if (h.getType() != PersistentHighlightType.CHANGE_ATTRIBUTE) {
        result.add(h);
      }
    }
    return result.toArray(new AuthorPersistentHighlight[0]);
  }

  /**
   * @param includeReplies <code>true</code> to include the replies.
   * @return The attribute changes.
   */
  public List<ReviewHighlight> getAttributeChangeHighlights(boolean includeReplies) {
    List<ReviewHighlight> result = new ArrayList<>();
    for (ReviewHighlight h : changes) {
      if (h.getType() == PersistentHighlightType.CHANGE_ATTRIBUTE && (includeReplies || h.getParentId() == null)) {
        result.add(h);
      }
    }
    return result;
  }

  /** @return All the changes. */
  public List<ReviewHighlight> getAllChangeHighlights() {
    return new ArrayList<>(changes);
  }

  /** @return <code>true</code> while changes are recorded. */
  public boolean isTracking() {
    return trackingChanges;
  }

  /** @param tracking <code>true</code> to record changes. */
  public void setTracking(boolean tracking) {
    this.trackingChanges = tracking;
  }
}
