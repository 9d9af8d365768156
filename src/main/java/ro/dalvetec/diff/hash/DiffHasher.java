package ro.dalvetec.diff.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.diff.DiffBlock;
import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.syntaxhighlight.marker.TokenMarker;

/**
 * Utility for hashing general line diff content documents.
 * 
 * To compute the hash of a content, we first "canonicalize" its paragraphs into a string.
 * The computation is taking into account the diff infos
 * 
 *  The canonicalized string is then a concatenation of entries of the form : paragraphKind + separator + paragraphContent + separator.
 *
 */
public final class DiffHasher {

  /** The algorithm for hashing. */
  private static final String HASH_ALGORITHM = "SHA-256";

  /** Separator, not a printable character. */
  private static final char SEPARATOR = '\u001F';

  /**
   * Utility class.
   */
  private DiffHasher() {
    // no-op
  }
  
  /**
   * Canonicalizes the document as logical paragraphs taking into account the diff info.
   * @param doc The textual content.
   * @param tm The token marker.
   * @param info Diff info.
   * @return The canonicalized document as string.
   * @throws DiffException
   * @throws BadLocationException
   */
  public static String canonicalize(String doc, TokenMarker tm, DiffInfo info) throws DiffException, BadLocationException {
    if(info != null && info.ignoreWhitespaces) {
      // Whitespace is collapsed before the content document is built, so paragraph offsets refer
      // to the normalized text. This is why the substring below reads from the reassigned doc.
      doc = doc.replaceAll("\\s+", " ").trim();
    }
    ContentDocument cdoc = ContentDocument.create(tm);
    cdoc.insertString(0, doc, null);

    ParagraphExtractionManager paraExtMgr = new ParagraphExtractionManager();
    paraExtMgr.extractParagraphs(cdoc, info);
    List<DiffBlock> pBlocks = paraExtMgr.getParagraphs();
    StringBuilder sb = new StringBuilder();
    for (DiffBlock pBlock : pBlocks) {
      Paragraph paragraph = (Paragraph) pBlock;
      String paragraphText = doc.substring(paragraph.getStartOffset(), paragraph.getStartOffset() + paragraph.getLength());
      // ignore empty paragraphs
      if (!paragraphText.isEmpty()) {
        // A separator closes both the kind and the text. Shifting characters between a kind and
        // its text, or between paragraphs, therefore yields a different string.
        sb.append(paragraph.getKind()).append(SEPARATOR).append(paragraphText).append(SEPARATOR);
      }
    }
    return sb.toString();
  }

  /**
   * Computes the hash of the document.
   * @param doc The textual content.
   * @param tm The token marker.
   * @param info Diff info.
   * @return The hex-encoded hash.
   * @throws DiffException
   * @throws BadLocationException
   * @throws NoSuchAlgorithmException
   */
  public static String computeHash(String doc, TokenMarker tm, DiffInfo info) throws DiffException, BadLocationException, NoSuchAlgorithmException {
    String canon = canonicalize(doc, tm, info);
    MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
    // A fixed UTF-8 encoding keeps the hash independent of the platform charset.
    byte[] digested = digest.digest(canon.getBytes(StandardCharsets.UTF_8));
    return toHex(digested);
  }

  /**
   * Converts a byte array to a Hex string.
   * 
   * @param bytes The byte array.
   * @return The Hex string.
   */
  private static String toHex(byte [] bytes) {
    final StringBuilder result = new StringBuilder(bytes.length * 2);
    int highBits;
    int lowBits;
    for (int i = 0; i < bytes.length; ++i) {
      // The shift sign-extends negative bytes, and the mask keeps only four bits. For example,
      // byte 0xAB (-85) shifts to -6, which masks to 10 and gives 'a'; the low bits 11 give 'b'. A
      // SHA-256 digest yields 64 lowercase hex characters.
      highBits = (bytes[i] >> 4) & 0x0F;
      lowBits = bytes[i] & 15;
      result.append(Character.forDigit(highBits, 16));
      result.append(Character.forDigit(lowBits, 16));
    }
    return result.toString();
  }
}
