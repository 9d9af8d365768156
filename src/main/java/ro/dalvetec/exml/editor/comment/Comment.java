package ro.dalvetec.exml.editor.comment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import ro.dalvetec.exml.format.date.DateFormatter;
import ro.dalvetec.util.StringUtil;

/**
 * A single comment or reply. Immutable.
 * <ul>
 *   <li>{@code author} - The comment's author</li>
 *   <li>{@code timestamp} - timestamp of the comment, in the {@code yyyyMMdd'T'HHmmssZ} format</li>
 *   <li>{@code comment} - The comment's text</li>
 *   <li>{@code parentID} - optional. The ID of the comment's parent comment, if it is a reply</li>
 * </ul>
 */
public final class Comment {

  /** The comment's fields */
  private final Map<String, String> data;

  /** Position of the comment. Start offset inclusive. */
  private final int start;

  /** Position of the comment. End offset exclusive. */
  private final int end;

  /** Marker shared by all copies of the same comment */
  private final Object identity;

  public Comment(Map<String,String> data, int start, int end) {
    // The data is copied, so later changes to the caller's map do not reach this comment. Each
    // call gets a new identity.
    this(Collections.unmodifiableMap(new LinkedHashMap<>(data)), start, end, new Object());
  }

  private Comment(Map<String,String> data, int start, int end, Object identity) {
    this.data = data;
    this.start = start;
    this.end = end;
    this.identity = identity;
  }

  /**
   * Create a new root comment with the given timestamp and a new identity.
   */
  public static Comment create(String author, String timestamp, String text, int start, int end) {
    return build(author, timestamp, text, start, end, null);
  }

  /**
   * Create a new reply as a child of the given {@code parentId}.
   */
  public static Comment createReply(String author, String timestamp, String text, int start, int end, String parentId) {
    return build(author, timestamp, text, start, end, parentId);
  }

  private static Comment build(String author, String timestamp, String text,
      int start, int end, String parentId) {
    Map<String,String> map = new LinkedHashMap<>();
    // Null arguments are stored as empty strings, so built comments always have these three keys.
    map.put("author", author != null ? author : "");
    map.put("timestamp", timestamp != null ? timestamp : "");
    map.put("comment", text != null ? text : "");
    if (parentId != null) {
      map.put("parentID", parentId);
    }
    return new Comment(map, start, end);
  }

  // ========================================================================
  // Fields
  // ========================================================================

  public Map<String,String> getData() {
    return this.data;
  }

  public String getAuthor() {
    return this.data.get("author");
  }

  public String getTimestamp() {
    return this.data.get("timestamp");
  }

  /**
   * Parse {@link #getTimestamp()} to milliseconds since epoch.
   */
  public long getTimestampMillis() {
    return DateFormatter.parse(getTimestamp(), "yyyyMMdd'T'HHmmssZ");
  }

  public String getText() {
    return this.data.get("comment");
  }

  /**
   * Return a copy of this comment with its text replaced.
   */
  public Comment withText(String newText) {
    return withField("comment", newText != null ? newText : "");
  }

  public boolean isDone() {
    return StringUtil.containsToken(this.data.get("flag"), "done");
  }

  /**
   * Return a copy of this comment with its done flag set or cleared.
   * <p>
   * All other flags are preserved.
   */
  public Comment withDone(boolean done) {
    StringBuilder out = new StringBuilder();
    String raw = this.data.get("flag");
    if (raw != null) {
      StringTokenizer tok = new StringTokenizer(raw.trim(), " ");
      while (tok.hasMoreTokens()) {
        String f = tok.nextToken();
        // Every "done" token is dropped, and other flags keep their order. "a  done b" becomes "a
        // b", or "a b done" when done is set.
        if (!"done".equals(f)) {
          out.append(f).append(' ');
        }
      }
    }
    if (done) {
      out.append("done");
    }
    // An empty result removes the flag key entirely.
    return withFlag(out.toString().trim());
  }

  public String getFlag() {
    return this.data.get("flag");
  }

  /**
   * Return a copy of this comment with its flag attribute replaced.
   */
  public Comment withFlag(String flag) {
    // Null or empty removes the flag key instead of storing an empty value.
    return withField("flag", (flag != null && !flag.isEmpty()) ? flag : null);
  }

  public String getId() {
    return this.data.get("id");
  }

  /**
   * Return a copy of this comment with its ID replaced.
   */
  public Comment withId(String id) {
    return withField("id", id);
  }

  private Comment withField(String key, String value) {
    // Replacing an existing key keeps its position in the map. A null value removes the key.
    LinkedHashMap<String, String> out = new LinkedHashMap<>(this.data);
    if (value != null) {
      out.put(key, value);
    }
    else {
      out.remove(key);
    }
    // Copies share the identity, so isSameThread still matches them.
    return new Comment(Collections.unmodifiableMap(out), start, end, identity);
  }

  public String getParentId() {
    return this.data.get("parentID");
  }

  public boolean isReply() {
    // Only the presence of parentID decides this, not the position in a thread.
    return getParentId() != null;
  }

  // ========================================================================
  // Position
  // ========================================================================

  /** Start offset, inclusive. */
  public int getStart() {
    return start;
  }

  /** End offset, exclusive. */
  public int getEnd() {
    return end;
  }

  /**
   * Return a copy of this comment moved to {@code [start, end)}, keeping its fields.
   */
  public Comment withRange(int start, int end) {
    if (start == this.start && end == this.end) {
      // An unchanged range returns this same instance.
      return this;
    }
    return new Comment(this.data, start, end, this.identity);
  }

  /**
   * Is {@code other} a copy of this same comment?
   */
  public boolean isSameThread(Comment other) {
    // Comments built separately are never the same, even with equal data.
    return other != null && other.identity == this.identity;
  }

  // ========================================================================
  // Object methods
  // ========================================================================

  @Override
  public String toString() {
    return "MDComment [" + start + ", " + end + "] " + this.data;
  }
}
