/*
 * Holds one review mark, a tracked change or a comment, as a fixed type and tag, a movable offset
 * range and a string property map. The getters for author, comment text, parent ID, done flag and
 * timestamp all read that map by fixed keys, so it is the single store for them. After
 * construction, setProperty and setOffsets are the only ways to change a highlight. A reply is
 * linked to the mark it answers only through its "parentID" value.
 */
package ro.dalvetec.ecss.highlight;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;

/**
 * A review highlight: a tracked change or a comment, with its interval, its tag ("insert",
 * "delete", "split"...) and its properties. The well known properties are "author", "timestamp",
 * "comment", "id", "parentID" and "done".
 */
public class ReviewHighlight implements AuthorPersistentHighlight {

  private final PersistentHighlightType type;
  private final String tag;
  private int startOffset;
  private int endOffset;
  /**
   * A LinkedHashMap keeps the properties in the order they were first put, and getClonedProperties
   * copies that order.
   */
  private final LinkedHashMap<String, String> properties = new LinkedHashMap<>();

  /**
   * @param type The kind of highlight.
   * @param tag The tag of the highlight.
   * @param startOffset The start offset.
   * @param endOffset The end offset.
   * @param properties The properties, may be null.
   */
  public ReviewHighlight(PersistentHighlightType type, String tag, int startOffset, int endOffset,
      Map<String, String> properties) {
    this.type = type;
    this.tag = tag;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    if (properties != null) {
      // The caller's map is copied, so changing it afterwards does not change this highlight.
      this.properties.putAll(properties);
    }
  }

  @Override
  public PersistentHighlightType getType() {
    return type;
  }

  /**
   * @return The tag of the highlight.
   */
  public String getTag() {
    return tag;
  }

  @Override
  public int getStartOffset() {
    return startOffset;
  }

  @Override
  public int getEndOffset() {
    return endOffset;
  }

  /**
   * Moves the highlight.
   *
   * @param startOffset The new start offset.
   * @param endOffset The new end offset.
   */
  public void setOffsets(int startOffset, int endOffset) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  @Override
  public LinkedHashMap<String, String> getClonedProperties() {
    // Each call returns a new copy, so edits to the result never reach the highlight. Use
    // setProperty to change a value.
    return new LinkedHashMap<>(properties);
  }

  /**
   * @param name A property name.
   * @param value The value, null to remove the property.
   */
  public void setProperty(String name, String value) {
    // A null value removes the key rather than storing null, so the getters then see the property
    // as absent.
    if (value == null) {
      properties.remove(name);
    } else {
      properties.put(name, value);
    }
  }

  /**
   * @return The ID of the highlight this one replies to, or null.
   */
  public String getParentId() {
    return properties.get("parentID");
  }

  /**
   * @return <code>true</code> when the highlight was marked as done.
   */
  public boolean isDone() {
    // Only the text "true", in any case, counts as done. A missing or different value such as
    // "yes" gives false.
    return Boolean.parseBoolean(properties.get("done"));
  }

  /**
   * @return The comment text, or null.
   */
  public String getCommentText() {
    return properties.get("comment");
  }

  /**
   * @return The author.
   */
  public String getAuthor() {
    return properties.get("author");
  }

  /**
   * @return The time the highlight was made, in milliseconds, or 0 when unknown.
   */
  public long getTimestamp() {
    // The text is trimmed before parsing, so " 42 " gives 42. Text that is not a number, such as
    // "abc", gives 0, the same as a missing value.
    String ts = properties.get("timestamp");
    long result = 0;
    if (ts != null) {
      try {
        result = Long.parseLong(ts.trim());
      } catch (NumberFormatException e) {
        result = 0;
      }
    }
    return result;
  }
}
