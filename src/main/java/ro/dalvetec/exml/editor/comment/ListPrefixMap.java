package ro.dalvetec.exml.editor.comment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.dalvetec.exml.editor.markdown2.MarkdownToDitaConverter;

/**
 * An immutable view of a single Markdown document that knows where the list
 * bullets / blockquote markers and indentation live.
 * <p>
 * All lookups take <b>Markdown</b> offsets.
 */
final class ListPrefixMap {

  // Block-marker kind
  private static final int KIND_BLOCK_FLAG = 4;

  // Kinds of spans, as reported by MarkdownToDitaConverter.findStructureOffsets
  private static final int KIND_PREFIX = 1;

  private static final int KIND_TEXT = 0;
  private static final int KIND_BREAK = 2;
  private static final int KIND_LIST_ITEM = 3;
  /**
   * The open marker shares its value with the block flag.
   */
  private static final int KIND_BLOCK_OPEN = KIND_BLOCK_FLAG;
  private static final int KIND_BLOCK_STOP = 5;
  private static final int KIND_BLOCK_BODY = 6;
  /**
   * The close kind is the same value as the stop kind, so a stop marker is handled as a closing
   * one.
   */
  private static final int KIND_BLOCK_CLOSE = KIND_BLOCK_STOP;


  /**
   * A line-start token: one or more bullets / indentation.
   */
  private static final Pattern PREFIX_PATTERN = Pattern.compile(
      "(?:[ \\t]*(?:>|[-*+](?=[ \\t])|\\d{1,9}[.)](?=[ \\t])))*[ \\t]*");

  /**
   * The Markdown source.
   */
  private final String text;

  /**
   * All atomic spans, sorted by start.
   */
  private final List<PrefixSpan> spans = new ArrayList<>();

  /**
   * Block markers keyed by the start offset of their line.
   */
  private final Map<Integer, BlockMarker> blockMarkers = new HashMap<>();

  /**
   * Prefix text keyed by the start offset of its span, and continuation text
   * of indented spans keyed by the span's end offset.
   */
  private final Map<Integer, String> prefixByLine = new HashMap<>();

  /**
   * Continuation text of spans that are not indented, keyed by the span's end offset.
   */
  private final Map<Integer, String> continuationByLine = new HashMap<>();

  private ListPrefixMap(String text) {
    this.text = text;
  }

  /**
   * Parse a Markdown document.
   *
   * @param text The Markdown to parse.
   * @return The parsed map, possibly empty if parsing failed or the document
   * has no structure.
   */
  static ListPrefixMap parse(String text) {
    // The converter reports the document structure as a flat array of offsets
    int[] flat = MarkdownToDitaConverter.getInstance().findStructureOffsets(text);
    if (flat == null) {
      // With no offsets, the map has no spans or markers, and lookups fall back to the prefix
      // pattern.
      flat = new int[0];
    }
    return build(text, flat);
  }

  /**
   * Build the map from the flat {@code [kind, start, end, split, limit]}
   * stream produced by the Markdown AST.
   */
  private static ListPrefixMap build(String text, int[] flat) {
    ListPrefixMap map = new ListPrefixMap(text);
    // The offsets come in groups of five. A trailing incomplete group is ignored.
    for (int i = 0; i + 5 <= flat.length; i += 5) {
      map.addSpan(flat[i], flat[i + 1], flat[i + 2], flat[i + 3], flat[i + 4]);
    }
    // snapForward and isInPrefix stop at the first span whose line starts after the offset. That
    // only works while spans are sorted by start.
    map.spans.sort(Comparator.comparingInt(s -> s.start));

    // Index the prefix and continuation texts of the spans that have a prefix.
    for (PrefixSpan span : map.spans) {
      if (!span.hasPrefix()) {
        continue;
      }

      // A later span with the same key replaces an earlier one.
      map.prefixByLine.put(span.start, span.prefix);
      // Open-ended spans have no continuation to record.
      if (span.end == -1) {
        continue;
      }

      (span.indented ? map.prefixByLine : map.continuationByLine).put(span.end, span.continuation);
    }
    return map;
  }

  /**
   * Record one rich-span into the map.
   *
   * @param kind Type of span.
   * @param start Start offset of span.
   * @param end End offset of span.
   * @param split KIND_PREFIX: end of the bullet itself. Block markers: end of the block's own wrapper.
   * @param limit Block markers: end of the marker's limit.
   */
  private void addSpan(int kind, int start, int end, int split, int limit) {
    // Spans outside the text, or reversed spans, are dropped without notice.
    if (start < 0 || start > end || end > this.text.length()) {
      return;
    }
    int lineStart = lineStart(start);
    switch (kind) {
      case KIND_PREFIX -> {
        // The span reaches the end of the line its range ends on.
        int end2 = lineEnd(end);
        // The split is used only when it falls strictly inside the span. Otherwise the prefix is
        // read up to the span's end.
        int split2 = (start < split && split < end) ? split : end;
        String prefix = maskPrefix(this.text.substring(lineStart(split2), split2));
        PrefixSpan s = new PrefixSpan(start, end2, lineStart, end2,
            maskPrefix(this.text.substring(lineStart, start)), prefix, false);
        this.spans.add(s);
      }
      case KIND_LIST_ITEM -> {
        // Up to four columns of trailing indentation are removed, so the recorded prefix is the
        // bullet and its marker spacing.
        String prefix = stripIndent(this.text.substring(lineStart, start));
        int contentStart = lineStart + prefix.length();

        // A single trailing newline is excluded, so the span ends on its last line.
        int end2 = (end > start && this.text.charAt(end - 1) == '\n') ? end - 1 : end;
        String prefix2 = maskPrefix(prefix);
        PrefixSpan s = new PrefixSpan(contentStart, end2, lineStart, end2, prefix2, prefix2, false);
        this.spans.add(s);
      }
      case KIND_BREAK -> {
        String prefix = maskPrefix(this.text.substring(lineStart, start));
        // A break only gets a bounded span when its split lies between end and the end of the
        // text.
        if (end < this.text.length() && split >= end && split <= this.text.length()) {
          String prefix2 = maskPrefix(this.text.substring(lineStart(split), split));
          PrefixSpan s = new PrefixSpan(start, split, lineStart, end, prefix, prefix2, true);
          this.spans.add(s);
          break;
        }

        // No end: the span reaches to the end of the document.
        PrefixSpan s = new PrefixSpan(start, -1, lineStart, -1, prefix, null, false);
        this.spans.add(s);
      }
      case KIND_TEXT -> this.spans.add(new PrefixSpan(start, end, lineStart, end, null, null, false));
      default -> {
        // Only block markers whose offsets fall inside the document are recorded.
        if (kind != KIND_BLOCK_FLAG && kind != KIND_BLOCK_CLOSE && kind != KIND_BLOCK_BODY) {
          return;
        }
        // A marker is recorded only when both split and limit lie between its start and the end of
        // the text. A later marker on the same line replaces it.
        if (start <= split && split <= this.text.length()
            && start <= limit && limit <= this.text.length()) {
          int end21 = Math.min(split, limit);
          this.blockMarkers.put(lineStart, new BlockMarker(kind, lineStart, start, end21, limit));
        }
      }
    }
  }

  /**
   * @return The markdown-source offset with expansion from the given
   * anchor / snap to the <b>end</b> of any block prefix / quotation
   */
  int snapForward(int anchor, boolean anchor2) {
    int offset = anchor;
    // Later matching spans override earlier ones, so the last span that applies decides the
    // result.
    for (PrefixSpan span : this.spans) {
      if (span.lineStart > anchor) {
        break;
      }
      if (!span.hasPrefix()) {
        // Plain spans move an anchor only when it is strictly inside them.
        if (span.start < anchor && anchor < span.end) {
          offset = anchor2 ? span.end : span.start;
        }
        continue;
      }
      // An anchor in the indentation before a prefixed span on the same line moves to the span's
      // start.
      if (anchor <= span.start) {
        offset = span.start;
      }
      else if (span.end == -1) {
        if (!anchor2) {
          offset = span.start;
        }
      }
      else if (anchor < span.end) {
        // Without anchor2, an anchor before contentStart goes back to the span's start. Otherwise
        // it goes past the span.
        offset = (!anchor2 && anchor < span.contentStart) ? span.start : span.end;
      }
    }
    return offset;
  }

  /**
   * @return The markdown-source offset with expansion from the given anchor /snap <b>toward</b> the start of any
   * blockquote/prefix.
   */
  int snapBackward(int anchor, boolean anchor2) {
    int anchor1 = anchor;
    int offset = this.lineStart(anchor);
    BlockMarker marker = this.blockMarkers.get(offset);
    if (marker != null) {
      // Leave the closing line of a block for the previous or the next line.
      if (marker.kind == KIND_BLOCK_CLOSE) {
        int lineEnd = this.lineEnd(offset);
        if (anchor2) {
          anchor1 = offset == 0 ? offset : this.snapBackward(offset - 1, true);
        }
        else if (lineEnd < this.text.length()) {
          anchor1 = this.snapBackward(lineEnd + 1, false);
        }
        else {
          // Step back over any closing lines before this one, so the walk does not turn forward.
          int prev = offset;
          while (prev > 0) {
            BlockMarker before = this.blockMarkers.get(this.lineStart(prev - 1));
            if (before == null || before.kind != KIND_BLOCK_CLOSE) {
              break;
            }
            prev = this.lineStart(prev - 1);
          }
          anchor1 = prev == 0 ? prev : this.snapBackward(prev - 1, false);
        }
      }
      else if (anchor > marker.limit) {
        anchor1 = marker.limit;
      }
      else if (anchor <= marker.rangeStart) {
        // Open markers snap to the range start. Other kinds either jump to the range end or, with
        // anchor2, continue from the previous line.
        if (marker.kind == KIND_BLOCK_FLAG) {
          anchor1 = marker.rangeStart;
        }
        else if (!anchor2) {
          anchor1 = marker.rangeEnd;
        }
        else {
          anchor1 = offset == 0 ? offset : this.snapBackward(offset - 1, true);
        }
      }
    }
    return anchor1;
  }

  /**
   * @return whether a non-empty selection from {@code start} to {@code end} lies on the line of a block marker
   * that is not a closing one, after the marker's limit and before the end of the line.
   */
  boolean spansBlock(int start, int end) {
    if (start >= end) {
      return false;
    }
    int lineStart = lineStart(start);
    BlockMarker marker = this.blockMarkers.get(lineStart);
    return marker != null && marker.kind != KIND_BLOCK_CLOSE
        && start > marker.limit && end <= lineEnd(lineStart);
  }

  /**
   * @return The position at which writable content begins on the line of the given position.
   */
  int getContentStart(int offset) {
    // Recorded prefix or continuation positions, and positions inside any span, are returned
    // unchanged.
    if (this.prefixByLine.containsKey(offset) || this.continuationByLine.containsKey(offset) || this.isInPrefix(offset)) {
      return offset;
    }
    int prefixEnd = this.findPrefixEnd(this.lineStart(offset));
    // A position inside the line's prefix moves to the prefix end. For "> - item" at line start 0,
    // offset 1 gives 4 and offset 6 stays 6.
    return offset >= prefixEnd ? offset : prefixEnd;
  }

  /**
   * @return The masked line prefix that ends at the position, or {@code null} if the position is not at the end
   * of its line's prefix or lies inside a span.
   */
  String getPrefixText(int offset) {
    int lineStart = this.lineStart(offset);
    int prefixEnd = this.findPrefixEnd(lineStart);
    // For "  > - x", offset 6 gives "  >   ". Any other offset on that line gives null.
    return offset == prefixEnd && !this.isInPrefix(offset)
        ? maskPrefix(this.text.substring(lineStart, offset)) : null;
  }

  private boolean isInPrefix(int offset) {
    for (PrefixSpan span : this.spans) {
      if (span.lineStart > offset) {
        break;
      }
      // Any span counts here, with or without a prefix. The start itself is excluded, and an
      // open-ended span covers everything after its start.
      if (span.start < offset && (span.end == -1 || offset < span.end)) {
        return true;
      }
    }
    return false;
  }

  private int findPrefixEnd(int lineStart) {
    // The pattern can match an empty string, so lookingAt always succeeds and end() is defined.
    // For "  > - item" the prefix ends at 6.
    Matcher matcher = PREFIX_PATTERN.matcher(this.text);
    matcher.region(lineStart, this.lineEnd(lineStart));
    matcher.lookingAt();
    return matcher.end();
  }

  /**
   * The prefix text recorded at {@code offset}, or {@code null} when there is none.
   */
  String getPrefix(int offset) {
    return this.prefixByLine.get(offset);
  }

  /**
   * The continuation text recorded at the end offset {@code end}, or {@code null} when there is none.
   */
  String getContinuation(int end) {
    return this.continuationByLine.get(end);
  }

  /**
   * Returns {@code true} iff a line is made up entirely of structural prefixes
   * (bullets, indentation, blockquote markers) without any text.
   */
  static boolean isPrefixOnly(CharSequence line) {
    // A bullet needs a following space or tab, so "- " is prefix only but "-" is not.
    return PREFIX_PATTERN.matcher(line).matches();
  }

  /**
   * Replace every character of the prefix other than {@code >}, space and tab
   * with a space.
   */
  static String maskPrefix(String prefix) {
    StringBuilder sb = new StringBuilder(prefix.length());
    for (int i = 0; i < prefix.length(); i++) {
      char c = prefix.charAt(i);
      // The output has the same length as the input, so masked prefixes keep their columns. For
      // example, "> 1. " becomes ">    ".
      sb.append(c == '>' || c == ' ' || c == '\t' ? c : ' ');
    }
    return sb.toString();
  }

  /**
   * Remove up to four columns of indentation from the end of an item's bullet
   * prefix.
   */
  private static String stripIndent(String text) {
    int columns = 0;
    int end = text.length();
    while (end > 0 && columns < 4) {
      char c = text.charAt(end - 1);
      if (c == ' ') {
        columns++;
        end--;
        continue;
      }
      if (c != '\t') {
        break;
      }

      // A tab counts as the full four columns.
      columns = 4;
      end--;
    }
    return text.substring(0, end);
  }

  private int lineStart(int pos) {
    // Offset 0 gives 0. An offset right after a newline is its own line start.
    return this.text.lastIndexOf('\n', pos - 1) + 1;
  }

  private int lineEnd(int pos) {
    // An offset on a newline is its own line end.
    int newline = this.text.indexOf('\n', pos);
    return newline == -1 ? this.text.length() : newline;
  }

  /**
   * A span understood from the AST.
   */
  static final class PrefixSpan {

    /** Offset at which the span begins. */
    final int start;

    /** Offset at which the span ends, -1 if it has no end. */
    final int end;

    /** Start of the line the span begins on. */
    final int lineStart;

    /** Offset before which a backward snap goes to the span's start. */
    final int contentStart;

    /** Masked prefix text, {@code null} for plain text spans. */
    final String prefix;

    /**
     * Masked prefix text recorded at the span's end.
     */
    final String continuation;

    /**
     * Whether {@code continuation} is recorded together with the prefixes.
     */
    final boolean indented;

    PrefixSpan(int start, int end, int lineStart, int contentStart, String prefix,
               String continuation, boolean indented) {
      this.start = start;
      this.end = end;
      this.lineStart = lineStart;
      this.contentStart = contentStart;
      this.prefix = prefix;
      this.continuation = continuation;
      this.indented = indented;
    }

    boolean hasPrefix() {
      return this.prefix != null;
    }
  }

  /**
   * A marker of a block on the line it starts.
   */
  private static final class BlockMarker {

    final int kind;
    final int lineStart;
    final int rangeStart;
    final int rangeEnd;
    final int limit;

    BlockMarker(int kind, int lineStart, int rangeStart, int rangeEnd, int limit) {
      this.kind = kind;
      this.lineStart = lineStart;
      this.rangeStart = rangeStart;
      this.rangeEnd = rangeEnd;
      this.limit = limit;
    }
  }
}
