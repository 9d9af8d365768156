package ro.dalvetec.exml.editor.comment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.basic.xml.UnescapeParseException;
import ro.dalvetec.ecss.changetracking.ChangeTrackingUtil;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.CharClassifier;

/**
 * Converts between comment processing instructions ({@code <?oxy_comment_start ... ?>}
 * and {@code <?oxy_comment_end ... ?>}) and synthetic regular XML comments ({@code <!--oxy_comment_start ...-->}
 * and {@code <!--oxy_comment_end ...-->}).
 *
 * <p>Two operation families:</p>
 * <ul>
 *   <li>Structural (range-based): {@link #extractComments(String)}
 *       removes paired synthetic {@code <!--oxy_comment_start-->}/{@code <!--oxy_comment_end-->}
 *       markers from the text and returns their ranges, while {@link #buildCommentedText(String, List)}
 *       re-inserts ranges as synthetic {@code <!-- ... -->} pairs.</li>
 *   <li>Plain-text substitution: {@link #commentsToProcessingInstructions(String)}
 *       turns each synthetic comment marker into a processing instruction.</li>
 * </ul>
 */
public class CommentConverter {

  /**
   * Start of an XML comment.
   */
  private static final String COMMENT_START = "<!--"; //$NON-NLS-1$
  /**
   * End of an XML comment.
   */
  private static final String COMMENT_END = "-->"; //$NON-NLS-1$
  /**
   * Dash encoding used for dash inside the comment.
   */
  private static final String ESCAPED_DASH = "&#45;"; //$NON-NLS-1$
  /**
   * Line feed encoding used for line feed in the comment.
   */
  private static final String ESCAPED_NEWLINE = "&#10;"; //$NON-NLS-1$
  /**
   * The pattern for the full comment matching.
   */
  private static final Pattern COMMENT_PATTERN = Pattern.compile(
      Pattern.quote(COMMENT_START) + "(" + Pattern.quote("oxy_comment_start") //$NON-NLS-1$ //$NON-NLS-2$
          + "|" + Pattern.quote("oxy_comment_end") + ")" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          + "(\\s[\\s\\S]*?)?" + Pattern.quote(COMMENT_END)); //$NON-NLS-1$


  /**
   * Matches a whole comment marker, without capturing groups.
   */
  private static final Pattern COMMENT_MATCH_PATTERN = Pattern.compile(
      Pattern.quote(COMMENT_START) + "(?:" + Pattern.quote("oxy_comment_start") //$NON-NLS-1$ //$NON-NLS-2$
          + "|" + Pattern.quote("oxy_comment_end") + ")" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          + "(?:\\s.*?)?" + Pattern.quote(COMMENT_END)); //$NON-NLS-1$

  /** No instances. */
  private CommentConverter() {}

  /**
   * Fast guard used before scanning marker text.
   *
   * @param sequence the text or changed content to inspect; may be {@code null}
   *
   * @return {@code true} when the marker name is present
   */
  public static boolean containsOxyCommentStart(CharSequence sequence) {
    return sequence != null && sequence.length() > 0
        && sequence.toString().indexOf("oxy_comment_start") != -1; //$NON-NLS-1$
  }

  /**
   * Removes paired comment markers from the text.
   *
   * <p>Markers are paired with a LIFO stack by their {@code "mid"} value
   * ({@link #pairCommentMarkers(java.util.List)}). Unpaired markers stay in the text.</p>
   *
   * @param text text that may contain comment markers
   *
   * @return the plain text and recovered ranges
   */
  public static CommentExtraction extractComments(String text) {
    final List<CommentMarker> markers = scanComments(text);
    pairCommentMarkers(markers);

    final StringBuilder builder = new StringBuilder(text.length());
    final Map<CommentMarker, Integer> positions = new IdentityHashMap<>();
    int copied = 0;
    for (final CommentMarker marker : markers) {
      if (marker.pair == null) {
        continue; // stray marker stays in the text
      }
      // Markers arrive non-overlapping and in ascending order, so marker.start is never before
      // copied. Each removed marker maps to the builder length at its removal point, which is its
      // offset in the stripped text.
      builder.append(text, copied, marker.start);
      positions.put(marker, builder.length());
      copied = marker.end;
    }
    builder.append(text, copied, text.length());

    final List<Comment> ranges = new ArrayList<>();
    for (final CommentMarker marker : markers) {
      if (marker.opening && marker.pair != null) {
        // The map is copied so that removing the pairing id does not alter the marker. Mid only
        // serves pairing and is not returned as comment data.
        final LinkedHashMap<String, String> data = new LinkedHashMap<>(marker.attributes);
        data.remove("mid"); //$NON-NLS-1$
        ranges.add(new Comment(data, positions.get(marker), positions.get(marker.pair)));
      }
    }
    return new CommentExtraction(builder.toString(), ranges);
  }

  /**
   * Inserts extracted comment ranges as comment markers.
   *
   * @param text text to decorate
   * @param ranges comment ranges in text coordinates
   *
   * @return decorated text
   */
  public static String buildCommentedText(String text, List<Comment> ranges) {
    return formatComments(text, ranges).getText();
  }

  /**
   * Inserts comment ranges and keeps shifted region coordinates.
   *
   * @param text text to decorate
   * @param ranges source ranges in pre-insertion coordinates
   *
   * @return decorated text and a map of the inserted regions
   */
  public static FormattedComments formatComments(String text, List<Comment> ranges) {
    final ListPrefixMap listPrefixes = ListPrefixMap.parse(text);
    final List<Comment> adjusted = new ArrayList<>(ranges.size());
    for (final Comment range : ranges) {
      adjusted.add(adjustRange(text, range, listPrefixes));
    }
    // When two ranges share a start, the longer one sorts first, so its start marker is written
    // before the inner one and encloses it.
    adjusted.sort((first, second) -> {
      int cmp = Integer.compare(first.getStart(), second.getStart());
      if (cmp == 0) {
        cmp = Integer.compare(second.getEnd(), first.getEnd()); // longer range first
      }
      return cmp;
    });
    // Keys are compared by identity, so ranges with equal bounds get separate entries.
    final Map<Comment, String> midMarkers = markNestedRanges(adjusted);

    final List<InsertionPoint> points = new ArrayList<>();
    for (int i = 0; i < adjusted.size(); i++) {
      final Comment range = adjusted.get(i);
      final String mid = midMarkers.get(range);
      final boolean empty = range.getStart() == range.getEnd();
      // Each range gives an end point and a start point; the order key breaks ties at one position.
      points.add(new InsertionPoint(range.getEnd(), true, empty, empty ? i : -i,
          buildEndComment(mid)));
      points.add(new InsertionPoint(range.getStart(), false, empty, i,
          buildStartComment(range, mid)));
    }
    Collections.sort(points);

    final StringBuilder builder = new StringBuilder(text.length());
    final List<int[]> regionSpans = new ArrayList<>();
    int copied = 0;
    for (final InsertionPoint point : points) {
      // Points outside 0..text.length() are dropped, because adjustRange leaves invalid ranges
      // unchanged.
      if (point.position >= copied && point.position <= text.length()) {
        final int at = point.position;
        builder.append(text, copied, at);
        int inserted = point.markup.length();
        // Keep the line prefix at this position intact around the inserted marker.
        String indent;
        // There are three layouts: marker then line break and prefix, line break and prefix then
        // marker, or the plain marker. scanComments takes the same line break and prefix back out
        // when extracting.
        if ((indent = listPrefixes.getPrefix(at)) != null) {
          builder.append(point.markup).append('\n').append(indent);
          // The span length counts the line break and the repeated prefix along with the markup,
          // so the PositionMapper shifts later offsets by every added character.
          inserted += 1 + indent.length();
        } else if ((indent = listPrefixes.getContinuation(at)) != null) {
          builder.append('\n').append(indent).append(point.markup);
          inserted += 1 + indent.length();
        } else if ((indent = listPrefixes.getPrefixText(at)) != null) {
          builder.append(point.markup).append('\n').append(indent);
          inserted += 1 + indent.length();
        } else {
          builder.append(point.markup);
        }
        // Markers inserted at the same source offset merge into one span {origin, inserted
        // length}. Example: markers of 20 and 18 characters at offset 7 give {7, 38}.
        final int[] last = regionSpans.isEmpty() ? null : regionSpans.get(regionSpans.size() - 1);
        if (last != null && last[0] == at) {
          last[1] += inserted;
        } else {
          regionSpans.add(new int[]{at, inserted});
        }
        // Copied stays at the insertion position rather than past the markup, because the source
        // text from here on has not been copied yet.
        copied = at;
      }
    }
    builder.append(text, copied, text.length());
    final int[] origins = new int[regionSpans.size()];
    final int[] starts = new int[regionSpans.size()];
    for (int i = 0; i < origins.length; i++) {
      origins[i] = regionSpans.get(i)[0];
      starts[i] = regionSpans.get(i)[1];
    }
    final String text1 = builder.toString();
    return new FormattedComments(text1,
        new PositionMapper(text, text1, origins, starts));
  }

  /**
   * Map a text range onto the snapped bounds of the source text.
   *
   * @param text the source text
   * @param start range start in source text
   * @param end range end in source text
   *
   * @return the snapped source coordinates; the given range when it is invalid or collapses
   */
  public static int[] expandToCommentBounds(String text, int start, int end) {
    final int[] region = {start, end};
    if (0 <= start && start <= end && end <= text.length()) {
      final ListPrefixMap lines = ListPrefixMap.parse(text);
      final int left = lines.snapForward(start, false);
      final int right = lines.snapForward(end, true);
      // If snapping collapses or inverts the range, the given bounds are kept.
      if (left < right) {
        region[0] = left;
        region[1] = right;
      }
    }
    return region;
  }

  /**
   * Snap a range out of any list prefix.
   *
   * @param text source text
   * @param range the comment range in pre-insertion coordinates
   * @param listPrefixes prefix map built over the same text
   * @return the same range, or a snapped copy
   */
  private static Comment adjustRange(String text, Comment range, ListPrefixMap listPrefixes) {
    int start = range.getStart();
    int end = range.getEnd();
    if (0 <= start && start <= end && end <= text.length()) {
      final int markupStart = start;
      final int markupEnd = end;
      start = listPrefixes.snapForward(start, false);
      // The end is clamped to the start so the snapped range never inverts.
      end = Math.max(start, listPrefixes.snapForward(end, true));
      if (!listPrefixes.spansBlock(start, end)) {
        start = listPrefixes.getContentStart(listPrefixes.snapBackward(start, false));
        end = Math.max(start, listPrefixes.getContentStart(listPrefixes.snapBackward(end, true)));
      }
      // An unchanged range is returned as the same object.
      if (start != markupStart || end != markupEnd) {
        range = range.withRange(start, end);
      }
    }
    return range;
  }

  /**
   * Convert the comment markers to XML processing instructions.
   *
   * @param text Text that may contain comment markers.
   *
   * @return If the text does not contain comment markers method will return the same text object.
   * Otherwise, a new String object will be returned.
   */
  public static String commentsToProcessingInstructions(final String text) {
    // The guard looks only for the start name, so text that holds only end markers is returned
    // unchanged.
    if (!containsOxyCommentStart(text)) {
      return text;
    }

    final Matcher matcher = COMMENT_PATTERN.matcher(text);
    final StringBuilder builder = new StringBuilder(text.length());
    while (matcher.find()) {
      final StringBuilder pi = new StringBuilder("<?").append(matcher.group(1)); //$NON-NLS-1$
      // Group 2 begins with the whitespace after the name, or is null when "-->" follows the name
      // directly. Decoded data is trimmed and left out when empty, so "<!--oxy_comment_end-->"
      // becomes "<?oxy_comment_end?>".
      String data = matcher.group(2);
      if (data != null) {
        data = data
            .replace(ESCAPED_DASH, "-")//$NON-NLS-1$
            .replace(ESCAPED_NEWLINE, "\n")//$NON-NLS-1$
            .trim();
        if (!data.isEmpty()) {
          pi.append(' ').append(data);
        }
      }
      pi.append("?>"); //$NON-NLS-1$
      // quoteReplacement stops "$" and "\" in the data from being read as group references.
      matcher.appendReplacement(builder, Matcher.quoteReplacement(pi.toString()));
    }
    matcher.appendTail(builder);
    return builder.toString();
  }


  /**
   * Gives a mid id to every range that starts inside an earlier range which ends before it,
   * so the overlapping start and end markers can be paired when the comments are extracted.
   *
   * @param comments sorted comments to scan
   *
   * @return mid id by range
   */
  private static Map<Comment, String> markNestedRanges(List<Comment> comments) {
    final Map<Comment, String> markers = new IdentityHashMap<>();
    int maxEnd = -1;
    for (int i = 0; i < comments.size(); i++) {
      final Comment current = comments.get(i);
      final int start = current.getStart();
      final int end = current.getEnd();
      // If no earlier range reaches this start there can be no overlap, so the backward scan is
      // skipped.
      if (start <= maxEnd) {
        for (int j = i - 1; j >= 0; j--) {
          final Comment candidate = comments.get(j);
          // The candidate overlaps current without containing it: it starts at or before current
          // and ends strictly inside it. Plain LIFO pairing would match the candidate's end with
          // current's start, so current gets a mid. Example: for A=[0,5] and B=[3,8] the markers
          // are A-start, B-start mid="1", A-end, B-end mid="1". A-end has no mid, so pairing skips
          // B-start.
          if (candidate.getStart() <= start && candidate.getEnd() > start && candidate.getEnd() < end) {
            // This is the index in the sorted list, so mid values are unique within one call.
            markers.put(current, String.valueOf(i));
            break;
          }
        }
      }
      maxEnd = Math.max(maxEnd, end);
    }
    return markers;
  }

  /**
   * Builds {@code <!--oxy_comment_start attr="value" ...-->}, skipping empty values and the mid attribute.
   *
   * @param range comment range to serialize
   * @param id mid id, may be {@code null}
   *
   * @return synthetic start marker
   */
  private static String buildStartComment(Comment range, String id) {
    final StringBuilder builder = new StringBuilder(COMMENT_START);
    builder.append("oxy_comment_start"); //$NON-NLS-1$
    for (final Map.Entry<String, String> attribute : range.getData().entrySet()) {
      final String value = attribute.getValue();
      // Empty values are not written. A mid taken from the data is dropped, so the only mid that
      // can appear is the one from markNestedRanges.
      if (value != null && !value.isEmpty()
          && !"mid".equals(attribute.getKey())) { //$NON-NLS-1$
        appendAttribute(builder, attribute.getKey(), value);
      }
    }
    if (id != null) {
      appendAttribute(builder, "mid", id); //$NON-NLS-1$
    }
    return builder.append(COMMENT_END).toString();
  }

  /**
   * Builds {@code <!--oxy_comment_end mid="..."-->}.
   *
   * @param id mid id, may be {@code null}
   *
   * @return synthetic end marker
   */
  private static String buildEndComment(String id) {
    final StringBuilder builder = new StringBuilder(COMMENT_START);
    builder.append("oxy_comment_end"); //$NON-NLS-1$
    if (id != null) {
      appendAttribute(builder, "mid", id); //$NON-NLS-1$
    }
    return builder.append(COMMENT_END).toString();
  }

  /**
   * Appends one {@code name="value"} attribute, escaping the value.
   *
   * @param builder comment builder
   * @param name attribute name
   * @param value raw value to escape
   */
  private static void appendAttribute(StringBuilder builder, String name, String value) {
    builder.append(' ').append(name)
        .append("=\"").append(escapeAttributeValue(value)).append('"');
  }

  /**
   * Finds valid {@code <!--oxy_comment_start/end ...-->} markers.
   *
   * @param text changed content to scan
   *
   * @return markers found by start position
   */
  private static List<CommentMarker> scanComments(String text) {
    final List<CommentMarker> markers = new ArrayList<>();
    ListPrefixMap listPrefixes = null; // built lazily, for the duplicated-line check
    int next;
    for (int from = text.indexOf(COMMENT_START); from != -1; from = text.indexOf(COMMENT_START, next)) {
      // A "<!--" that is not a valid marker resumes the search right after it. A valid one resumes
      // at its end, which may have been widened.
      next = from + COMMENT_START.length();
      final int afterOpen = from + COMMENT_START.length();
      final boolean opening = text.startsWith("oxy_comment_start", afterOpen); //$NON-NLS-1$
      final boolean closing = !opening && text.startsWith("oxy_comment_end", afterOpen); //$NON-NLS-1$
      if (opening || closing) {
        final int nameEnd = afterOpen + (opening
            ? "oxy_comment_start" : "oxy_comment_end").length(); //$NON-NLS-1$ //$NON-NLS-2$
        final int close = text.indexOf(COMMENT_END, nameEnd);
        // The marker name must be followed by the comment end or by whitespace
        if (close != -1 && (close == nameEnd || CharClassifier.isWhitespace(text.charAt(nameEnd)))) {
          int start = from;
          int end = close + COMMENT_END.length();
          // A marker alone on a prefixed line also takes the line break and the prefix
          final int lineStart = text.lastIndexOf('\n', from - 1) + 1;
          final String indent = text.substring(lineStart, from); // text left of the marker
          // Only a marker that ends its line and has nothing but prefix text before it on that
          // line is widened.
          if ((end == text.length() || text.charAt(end) == '\n') && ListPrefixMap.isPrefixOnly(indent)) {
            final String masked = ListPrefixMap.maskPrefix(indent);
            // The prefix map is parsed at most once, and only when a marker is a candidate for
            // widening.
            if (listPrefixes == null) {
              listPrefixes = ListPrefixMap.parse(text);
            }
            final int previousEnd = markers.isEmpty() ? 0 : markers.get(markers.size() - 1).end;
            // The check lineStart > previousEnd keeps the widening from reaching back into text
            // the previous marker already consumed. The marker then takes the line break before
            // it, so the whole line is removed.
            if (lineStart > previousEnd && isDuplicatedLineBefore(text, lineStart - 1, indent, listPrefixes)) {
              // remove indent and the newline
              start = lineStart - 1;
            } else if (end < text.length() && text.startsWith(masked, end + 1)) {
              //remove indent and newline
              end += 1 + masked.length();
            }
          }
          markers.add(new CommentMarker(start, end, opening,
              parseAttributes(text.substring(nameEnd, close))));
          next = end;
        }
      }
    }
    return markers;
  }

  /**
   * Checks whether the previous lines are the continuation of the same prefix,
   * each line before it holding {@code prefix} followed by a whole marker comment.
   *
   * @param text the changed content
   * @param newline offset of a newline starting a prefixed line
   * @param prefix marker line indent
   * @param listPrefixes prefix map over the same text
   *
   * @return {@code true} iff the found continuation equals {@code prefix}
   */
  private static boolean isDuplicatedLineBefore(String text, int newline, String prefix,
      ListPrefixMap listPrefixes) {
    int end = newline;
    while (true) {
      // A continuation found at the line break ends the walk, and the result is true only if it
      // equals the prefix exactly.
      final String continuation = listPrefixes.getContinuation(end);
      if (continuation != null) {
        return continuation.equals(prefix);
      }
      final int lineStart = text.lastIndexOf('\n', end - 1) + 1;
      // The first line has no earlier line to carry the continuation, so the walk fails there.
      // Every line walked must be the prefix followed by exactly one whole marker.
      if (lineStart == 0 || !text.startsWith(prefix, lineStart)
          || !COMMENT_MATCH_PATTERN.matcher(text).region(lineStart + prefix.length(), end).matches()) {
        return false;
      }
      end = lineStart - 1;
    }
  }

  /**
   * Pairs each end marker with the most recent open start marker that has the same mid value.
   *
   * @param markers scanned markers in ascending order
   */
  private static void pairCommentMarkers(List<CommentMarker> markers) {
    final Deque<CommentMarker> openings = new ArrayDeque<>();
    for (final CommentMarker marker : markers) {
      if (marker.opening) {
        openings.push(marker);
      } else if (!openings.isEmpty()) {
        CommentMarker opening = null;
        final String id = marker.getMidValue();
        // ArrayDeque iterates from the last pushed element, so the most recent opening with an
        // equal mid is taken. Objects.equals lets markers without a mid pair with each other.
        for (final Iterator<CommentMarker> stack = openings.iterator(); stack.hasNext();) {
          final CommentMarker candidate = stack.next();
          if (Objects.equals(id, candidate.getMidValue())) {
            opening = candidate;
            // Remove the exact opening with the same mid.
            stack.remove();
            break;
          }
        }
        // An end marker with no matching opening keeps a null pair and stays in the text, and so
        // does any opening left on the stack.
        if (opening != null) {
          opening.pair = marker;
          marker.pair = opening;
        }
      }
    }
  }

  /**
   * Parses a marker's {@code name="value"} data and unescapes the attribute values.
   *
   * @param data comment content between marker name and {@code -->}
   *
   * @return insertion ordered attributes
   */
  private static LinkedHashMap<String, String> parseAttributes(String data) {
    LinkedHashMap<String, String> attributes =
        BasicXmlUtil.extractPIAttributes(data, false);
    // When no attributes can be parsed, the result is an empty map, so getMidValue always has a
    // map to read.
    if (attributes == null) {
      attributes = new LinkedHashMap<>();
    } else {
      for (final Map.Entry<String, String> entry : attributes.entrySet()) {
        entry.setValue(unescapeAttributeValue(entry.getValue()));
      }
    }
    return attributes;
  }

  /**
   * Escapes attribute values for synthetic comments.
   *
   * @param value attribute value
   *
   * @return comment-safe attribute value
   */
  private static String escapeAttributeValue(String value) {
    return ChangeTrackingUtil.escapeForAttribute(value)
        .replace("\r\n", "&#10;") //$NON-NLS-1$ //$NON-NLS-2$
        .replace("\n", "&#10;") //$NON-NLS-1$ //$NON-NLS-2$
        .replace("\r", "&#10;") //$NON-NLS-1$ //$NON-NLS-2$
        .replace("--", "-&#45;"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Recovers an attribute value from a synthetic comment.
   *
   * @param value attribute text from the synthetic comment
   *
   * @return the decoded value, or an empty string for {@code null}
   */
  private static String unescapeAttributeValue(String value) {
    if (value == null) {
      // A missing value becomes an empty string, so parsed attribute maps never hold null values.
      return ""; //$NON-NLS-1$
    }
    // Dash and line-feed references are decoded first. If unescaping fails, this partly decoded
    // value is returned.
    value = value.replace(ESCAPED_DASH, "-").replace(ESCAPED_NEWLINE, "\n"); //$NON-NLS-1$ //$NON-NLS-2$
    try {
      return BasicXmlUtil.unescape(value,
          new BasicXmlUtil.UnescapeSelectionOptions(true, true, true, true, true, false));
    } catch (final UnescapeParseException e) {
      return value;
    }
  }

  /**
   * Commentless text and ranges recovered from markers.
   */
  public static class CommentExtraction {
    /** Text with paired markers removed. */
    private final String text;
    /** Comment ranges in text coordinates. */
    private final List<Comment> ranges;

    /** @param text stripped text @param ranges recovered comments in text coordinates  */
    CommentExtraction(String text, List<Comment> ranges) {
      this.text = text;
      this.ranges = ranges;
    }

    /** @return text with paired comment markers removed */
    public String getText() {
      return text;
    }

    /**
     * @return comment ranges recovered from markers, in the coordinates of {@link #getText()}
     */
    public List<Comment> getRanges() {
      return ranges;
    }
  }

  /**
   * Commented text and the position map, see {@link #formatComments(String, List)}.
   */
  public static class FormattedComments {
    /** Text with comment markers inserted. */
    private final String text;
    /** Original/formatted coordinate map. */
    private final PositionMapper mapping;

    /** @param text commented text @param created new mapping */
    FormattedComments(String text,
        PositionMapper created) {
      this.text = text;
      this.mapping = created;
    }

    /** @return the text with comment markers applied */
    public String getText() {
      return text;
    }

    /** @return the map of the inserted regions */
    public PositionMapper getMapping() {
      return mapping;
    }
  }

  /**
   * One marker comment.
   */
  private static class CommentMarker {
    /** Marker start. */
    private final int start;
    /** Marker end, exclusive. */
    private final int end;
    /** True for start markers. */
    private final boolean opening;
    /** Marker attributes. */
    private final LinkedHashMap<String, String> attributes;
    /** Matched peer, or {@code null}. */
    private CommentMarker pair;

    /**
     * @param start marker start
     * @param end marker end, exclusive
     * @param opening {@code true} for a start marker, {@code false} for an end marker
     * @param attributes marker attributes, unescaped
     */
    CommentMarker(int start, int end, boolean opening,
        LinkedHashMap<String, String> attributes) {
      this.start = start;
      this.end = end;
      this.opening = opening;
      this.attributes = attributes;
    }

    /** @return the pairing id, may be {@code null} */
    String getMidValue() {
      return attributes.get("mid"); //$NON-NLS-1$
    }
  }

  /** Comment insertion endpoint. */
  private static class InsertionPoint implements Comparable<InsertionPoint> {
    /** Source coordinate. */
    private final int position;
    /** True for range ends. */
    private final boolean isEnd;
    /** True for an empty range. */
    private final boolean zeroWidth;
    /** Sort key among points at the same position. */
    private final int order;
    /** Marker text. */
    private final String markup;

    /**
     * @param position insertion position
     * @param isEnd {@code true} for a range end marker
     * @param zeroWidth {@code true} for a zero-width range
     * @param order insertion order hint
     * @param markup marker text
     */
    InsertionPoint(int position, boolean isEnd, boolean zeroWidth, int order, String markup) {
      this.position = position;
      this.isEnd = isEnd;
      this.zeroWidth = zeroWidth;
      this.order = order;
      this.markup = markup;
    }

    /**
     * Orders by position, then ends of non-empty ranges first, then by order key, then starts before ends.
     *
     * @return a strictly negative, zero or strictly positive number, IAW the general contract
     */
    @Override
    public int compareTo(InsertionPoint other) {
      int cmp = Integer.compare(this.position, other.position);
      if (cmp == 0) {
        // At one position, ends of non-empty ranges come before everything else.
        cmp = Boolean.compare(other.isEnd && !other.zeroWidth, this.isEnd && !this.zeroWidth);
      }
      if (cmp == 0) {
        cmp = Integer.compare(this.order, other.order);
      }
      if (cmp == 0) {
        // Only the start and end of the same empty range reach this point, since they share key i.
        // The start must be written first.
        cmp = Boolean.compare(this.isEnd, other.isEnd); // a start comes before an end
      }
      return cmp;
    }
  }

}
