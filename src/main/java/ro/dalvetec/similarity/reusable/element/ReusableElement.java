package ro.dalvetec.similarity.reusable.element;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.dalvetec.exml.editor.xmleditor.prettyprint.CharClassifier;

/**
 * Represents an element occurrence in a file.
 */
public class ReusableElement {

  /** Maximum number of words for a block to be reusable. */
  private static final int MAX_WORD_COUNT = 15;

  /** Element Name. E.g.: p */
  private String elementName;
  
  /** Text of the element. (All nested text should be included). */
  private String text;
  
  /** True if the text content contains at most {@link #MAX_WORD_COUNT} words. */
  private final boolean withinWordLimit;

  /** Pre-tokenized version of {@link #text} - only set when {@link #withinWordLimit} is true. */
  private final TokenizedText tokenized;
  
  /** The file where the element occurred. */
  private URL sourceUrl;
  
  /** The line of the source. */
  private int line;
  
  /** The column of the source. */
  private int column;

  /** Formatted text used for display and comparison. */
  private String displayText;
  
  /** Represents how many times each word appears in the paragraph. **/
  private Map<String, Integer> wordCounts;
  
  /**
   * Constructor.
   * 
   * @param elementName The element name.
   * @param text The element text.
   * @param sourceUrl The source URL.
   * @param line The line in the source.
   * @param column The column in the source.
   */
  public ReusableElement(String elementName, String text, URL sourceUrl, int line, int column) {
    this.elementName = elementName;
    this.text = text;
    // Computed once here. The text is tokenized up front only when it fits the limit, so long
    // blocks are never tokenized at construction.
    this.withinWordLimit = fitsWordLimit(text);
    this.tokenized = this.withinWordLimit ? tokenize(text) : null;
    this.sourceUrl = sourceUrl;
    this.line = line;
    this.column = column;
  }
  
  /**
   * Get the element name.
   * @return The name.
   */
  public String getElementName() {
    return elementName;
  }

  /**
   * Get the element text.
   * 
   * @return The element text.
   */
  public String getText() {
    return text;
  }

  /**
   * Get whether the text content fits in the word limit.
   * 
   * @return <code>true</code> if the text contains at most {@link #MAX_WORD_COUNT} words.
   */
  public boolean isWithinWordLimit() {
    return withinWordLimit;
  }

  /**
   * Get the pre-tokenized form of the text.
   * 
   * @return The {@link TokenizedText} or <code>null</code> if {@link #isWithinWordLimit()} is <code>false</code>.
   */
  public TokenizedText getTokenized() {
    return tokenized;
  }
  
  /**
   * Get the URL where the element was found.
   * 
   * @return Source file URL.
   */
  public URL getSourceUrl() {
    return sourceUrl;
  }
  
  /**
   * Get the line where the element start.
   * @return The line.
   */
  public int getLine() {
    return line;
  }

  /**
   * Gets the column.
   *
   * @return The column.
   */
  public int getColumn() {
    return column;
  }

  /**
   * Build the display/comparison text for this element, omitting any words that are in
   * {@code stopWords}. The resulting string is stored internally and returned.
   *
   * @param stopWords Set of lower-case stop words; pass {@code null} or empty to include all words.
   * @return The formatted display text (empty-word elements keep their tag name prefix).
   */
  public String buildDisplayText(Set<String> stopWords) {
    String textBody = this.text;
    // Filtering happens only with a non-empty stop-word set and text that has non-whitespace
    // characters. Otherwise the text is used unchanged.
    if (stopWords != null && !stopWords.isEmpty() && textBody != null && !textBody.trim().isEmpty()) {
      StringBuilder sb = new StringBuilder();
      for (String token : textBody.split("\\s+")) {
        // Tokens are lower-cased before lookup, so the set must hold lower-case words to match.
        if (!token.isEmpty() && !stopWords.contains(token.toLowerCase())) {
          if (sb.length() > 0) {
            sb.append(' ');
          }
          sb.append(token);
        }
      }
      // If every token is a stop word, textBody becomes empty and the result is just the tag
      // prefix, e.g. "<p> ".
      textBody = sb.toString().strip();
    }
    
    // Example: element "p" with text "Click Save" gives "<p> Click Save".
    displayText = "<" + elementName + "> " + textBody;
    return displayText;
  }

  /**
   * Get the cached display/comparison text.
   * 
   * @return The display text built by {@link #buildDisplayText(Set)}, or {@code null} if not yet built.
   */
  public String getDisplayText() {
    return displayText;
  }

  /**
   * Set the word counts.
   * 
   * @param wordCounts A Map of each word counts in text.
   */
  public void setWordCounts(Map<String, Integer> wordCounts) {
    this.wordCounts = wordCounts;
  }
  
  /**
   * Get the word counts.
   * 
   * @return Map of each word counts.
   */
  public Map<String, Integer> getWordCounts() {
    return wordCounts;
  }

  /**
   * Get the tokens of the block. The element name is the first token, followed by the (cached or
   * freshly tokenized) tokens of the text.
   *
   * @return The token list.
   */
  public List<String> getTokens() {
    // Blocks over the word limit have no cached tokens. They are tokenized again on every call and
    // the result is not stored.
    TokenizedText tokenized = this.tokenized != null ? this.tokenized : tokenize(this.text);
    // One extra slot for the element name, which is always the first token.
    List<String> tokens = new ArrayList<>(tokenized.getTokens().size() + 1);
    tokens.add(elementName);
    String text = tokenized.getText();
    for (TokenSpan span : tokenized.getTokens()) {
      tokens.add(text.substring(span.getStart(), span.getEnd()));
    }
    return tokens;
  }

  /**
   * Counts tokens using the same tokenization rules as {@link #tokenize(String)} but stops as soon
   * as the limit is exceeded so we never tokenize content beyond that point.
   *
   * @param content The text content to check.
   * @return <code>true</code> if there are at most {@link #MAX_WORD_COUNT} tokens.
   */
  private static boolean fitsWordLimit(String content) {
    int count = 0;
    boolean inWord = false;
    // A null or empty text counts as zero words and therefore fits.
    for (int i = 0; content != null && i < content.length();) {
      int codepoint = content.codePointAt(i);
      i += Character.charCount(codepoint);
      if (isSeparator(codepoint)) {
        inWord = false;
      } else if (Character.isIdeographic(codepoint)) {
        if (++count > MAX_WORD_COUNT) {
          return false;
        }
        // Reset so that letters right after an ideograph start a new word. This matches how
        // tokenize splits them.
        inWord = false;
      } else if (!inWord) {
        if (++count > MAX_WORD_COUNT) {
          return false;
        }
        inWord = true;
      }
    }
    return true;
  }

  /**
   * Tokenize the given content into the canonical form used by this class.
   * <ul>
   * <li>Separator characters separate tokens.</li>
   * <li>Ideographic characters are emitted as individual tokens.</li>
   * <li>Non-ideographic words are grouped during the scan.</li>
   * <li>Tokens are separated with a single space in the produced text.</li>
   * </ul>
   * 
   * @param content The text content to tokenize. <code>null</code> is supported.
   * 
   * @return The tokenized text parts and tokens.
   */
  private static TokenizedText tokenize(String content) {
    StringBuilder text = new StringBuilder();
    List<TokenSpan> spans = new ArrayList<>();
    if (content != null) {
      StringBuilder currentWord = new StringBuilder();
      for (int i = 0; i < content.length();) {
        int codepoint = content.codePointAt(i);
        i += Character.charCount(codepoint);
        if (isSeparator(codepoint)) {
          flushToken(text, spans, currentWord);
          currentWord.setLength(0);
        } else if (Character.isIdeographic(codepoint)) {
          flushToken(text, spans, currentWord);
          currentWord.setLength(0);
          // The pending word is flushed first, so tokens keep their order in the text.
          appendIdeograph(text, spans, codepoint);
        } else {
          currentWord.appendCodePoint(codepoint);
        }
      }
      // Flushes the trailing word when the text does not end with a separator.
      flushToken(text, spans, currentWord);
    }
    return new TokenizedText(text.toString(), spans);
  }

  /**
   * Whether the code point is a token separator. Uses {@link CharClassifier#isSeparatorChar(char)}
   * for Basic Multilingual Plane (BMP) code points.
   *
   * @param codePoint The code point to test.
   * @return <code>true</code> if the code point is a separator.
   */
  private static boolean isSeparator(int codePoint) {
    // Supplementary code points are never treated as separators, because the classifier only takes
    // a char.
    return Character.isBmpCodePoint(codePoint)
        && CharClassifier.isSeparatorChar((char) codePoint);
  }

  /** Flushes the accumulated word as a whitespace-separated token appended to tokens. */
  private static void flushToken(StringBuilder text, List<TokenSpan> spans, CharSequence word) {
    if (word.length() > 0) {
      if (text.length() > 0) {
        text.append(' ');
      }
      int start = text.length();
      text.append(word);
      // The end is exclusive, matching String.substring in getTokens.
      spans.add(new TokenSpan(start, text.length()));
    }
  }

  /** Appends a single ideographic character as one token. */
  private static void appendIdeograph(StringBuilder text, List<TokenSpan> spans, int codepoint) {
    if (text.length() > 0) {
      text.append(' ');
    }
    int start = text.length();
    text.appendCodePoint(codepoint);
    spans.add(new TokenSpan(start, text.length()));
  }

  /**
   * The text used to generate tokens and the token spans.
   */
  public static class TokenizedText {

    private final String text;

    private final List<TokenSpan> tokens;

    private TokenizedText(String text, List<TokenSpan> tokens) {
      this.text = text;
      // Exposed as an unmodifiable view, so callers cannot change the span list.
      this.tokens = Collections.unmodifiableList(tokens);
    }

    public String getText() {
      return text;
    }

    /**
     * The tokens of the text. The element name must be added separately.
     * 
     * @return The list of token spans.
     */
    public List<TokenSpan> getTokens() {
      return tokens;
    }
  }

  /**
   * The <code>start</code> and <code>end</code> position of a token in text.
   */
  public static class TokenSpan {

    private final int start;

    private final int end;

    private TokenSpan(int start, int end) {
      this.start = start;
      this.end = end;
    }

    public int getStart() {
      return start;
    }

    public int getEnd() {
      return end;
    }
  }
}
