package ro.dalvetec.exml.editor.eb.scroll;

import com.google.common.collect.ImmutableSet;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.performer.DiffPerformer;
import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.dom.ContentNode;
import ro.dalvetec.ecss.dom.content.ContentCharIterator;
import ro.dalvetec.ecss.extensions.api.Content;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.exml.editor.markdown.CaretAnchor;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.CharClassifier;

/**
 * Determines and sets caret position projected from a markdown preview to
 * XML source.
 */
public class CaretPositioner {

  private static final Logger logger = LoggerFactory.getLogger(CaretPositioner.class);
  /** Characters that may be passed over without counting as a mismatch. */
  private static final ImmutableSet<Character> skippableChars = ImmutableSet.<Character>builder()
      .add(' ').add('-').add('+').add('=').add('*').add('_').add('~').add('>')
      .add('`').add('[').add(']').add('|').add(':').add('#').add('~')
      .add('.').add('`').build();
  /** Number of lines to advance when the current line is exhausted. */
  private static final int STEP = 1;

  private CaretPositioner() {
  }

  /**
   * Finds offset in the specified location based on searching markdown anchor character within xml source.
   * Anchor is a character positioned at the beginning of a markdown text with the purpose of indicating initial
   * cursor position.
   *
   * @param anchor A markdown anchor character.
   * @param model An XML document where the anchor was found.
   * @return Caret Offset.
   */
  public static int findCaretOffset(CaretAnchor anchor, SyntaxDocumentBase model) {
    // The offset stays -1 when the anchor has no line. On a BadLocationException, the offset
    // reached so far is returned.
    int offset = -1;
    try {
      int lineNo = anchor.getLine();
      if (lineNo != -1) {
        /* Start at the beginning of line marked in Markdown. */
        offset = model.getOffsetOfLineStart(lineNo);
        CharSequence lineText = model.getLineText(lineNo);
        CharIterator markdownText = new CharIterator(lineText);

        /* Save a buffer of lines we've searched. */
        StringBuilder searchBuffer = new StringBuilder();
        searchBuffer.append(lineText);

        /* Look for a character match. */
        CharSequence regionText = anchor.getAnchorText();
        CharIterator regionTextIterator = new CharIterator(regionText);
        while (regionTextIterator.hasNext()) {
          /* A trailing ignorable character with no text left on the current line
           * only advances the offset. */
          char regionChar = regionTextIterator.next();
          if (CharClassifier.isIgnorable(regionChar) && !regionTextIterator.hasNext() && !markdownText.hasNext()) {
            offset++;
            continue;
          }
          // NUL characters, and ignorable characters that are not the last one, are dropped
          // without moving the offset.
          if (regionChar == 0
              || (CharClassifier.isIgnorable(regionChar) && regionTextIterator.hasNext())) {
            continue;  /* Skip this character */
          }

          // The search moves down only STEP lines per anchor character, and the offset restarts at
          // that line's start.
          if (!markdownText.hasNext()) {
            /* Move to the beginning of the next line. */
            lineNo += STEP;
            offset = model.getOffsetOfLineStart(lineNo);
            CharSequence nextLineText = model.getLineText(lineNo);
            searchBuffer.append(" ").append(nextLineText);
            markdownText = new CharIterator(nextLineText.toString());
          }

          // Keep track of how many chars we eat before finding a match.
          int numCharsEaten = 0;
          /* Move forward until the next match. */
          while (markdownText.hasNext()) {
            Character c = markdownText.next();
            // Every consumed character advances the offset, the match included, so after a match
            // the offset is just past it. Example: line "**ab" with anchor "a" consumes '*', '*',
            // 'a'; the offset becomes line start + 3 and nothing counts as eaten.
            offset++; // Always move forward when consuming characters.
            if (c == regionChar) {
              break;
            } else if (!skippableChars.contains(c)) {
              numCharsEaten++;
            }
          }

          /* If we find something other than the skippable characters that
           * we can ignore, we're no longer sure where we are, so fall back
           * to matching the searched text. */
          if (numCharsEaten > 1) {
            offset = offsetOfMatch(anchor, model.getOffsetOfLineStart(anchor.getLine()), searchBuffer.toString());
            break;
          }
        }
        // AFTER placement moves one more character but never reaches the last document offset.
        if (anchor.getPlacement() == CaretAnchor.Placement.AFTER) {
          if (offset < model.getOffsetOfLineEnd(model.getLineCount()) - 1) {
            offset++;
          }
        }
      }
    } catch (BadLocationException ex) {
      logger.debug(ex.getMessage(), ex);
    }
    return offset;
  }

  /**
   * Try to set caret position based on the markdown anchors. The first anchor gives the caret position,
   * the second one, if present, gives the other end of the selection.
   *
   * @param anchors List of anchors.
   * @param model The model.
   * @param scrollTarget Scroll target.
   * @param useLocalName true to ignore namespace of DITA elements.
   */
  public static void placeCaret(
      List<CaretAnchor> anchors, TagModel model, EditorScrollTarget scrollTarget, boolean useLocalName) {
    // The caret is set only when the model exists and the first anchor resolves. A second anchor
    // that resolves becomes the selection start, and the caret then extends the selection to the
    // first anchor's offset.
    int caretOffset = -1;
    if (model != null && !anchors.isEmpty()) {
      /* Get offset using the first anchor. */
      CaretAnchor anchor = anchors.get(0);
      caretOffset = resolveCaretOffset(anchor, model, scrollTarget, useLocalName);
    }

    /* Try to get a selection between the two arguments to set selection,
     * caret at the end of the selection. */
    if (caretOffset != -1 && model != null) {
      int selectionOffset = -1;
      if (anchors.size() > 1) {
        /* Get the selection range by using the second anchor. */
        selectionOffset = resolveCaretOffset(anchors.get(1), model, scrollTarget, useLocalName);
      }

      /* Only set the caret as designated. */
      if (selectionOffset > -1)  {
        model.setCaretPosition(selectionOffset, false, null, false, true);
        model.moveTo(caretOffset, true);
      } else {
        model.moveTo(caretOffset);
      }
    }
  }

  /**
   * Resolve caret offset.
   *
   * @param anchor Caret anchor.
   * @param authorTagModel Current tag model.
   * @param scrollTarget Scroll target.
   * @param useLocalName true to ignore namespace of DITA elements.
   *
   * @return Caret offset or -1 if unknown.
   */
  private static int resolveCaretOffset(
      CaretAnchor anchor, TagModel authorTagModel, EditorScrollTarget scrollTarget, boolean useLocalName) {
    int caretOffset = -1;
    // Find out the lines in the xml source
    ElementSelection selectionToCaret = ElementLines.findElementAtLine(anchor.getLine(), authorTagModel, useLocalName);
    if (selectionToCaret != null) {
      if (selectionToCaret.getStartElement() != null) {
        caretOffset = offsetInElement(anchor, selectionToCaret.getStartElement());
      } else if (selectionToCaret.getEndElement() != null) {
        /* No element starts at the line, use the last element that starts before it
         * and recompute the anchor relative to that element's line. */
        AuthorElement endElement = selectionToCaret.getEndElement();
        int syncLine = selectionToCaret.getEndLine();
        if (syncLine != -1) {
          CaretAnchor anchorAdjustedForXML = scrollTarget.getCaretMDAnchorWithMultipleLinesContent(syncLine, anchor.getSearchLine());
          if (anchorAdjustedForXML.getLine() == syncLine) {
            caretOffset = offsetInElement(anchorAdjustedForXML, endElement);
          }
        }
      }
    }
    return caretOffset;
  }

  /**
   * Compute offset in element.
   *
   * @param anchor Caret anchor.
   * @param contextElement Context element
   * @return Offset in the element.
   */
  private static int offsetInElement(CaretAnchor anchor, AuthorElement contextElement) {
    // Unlike findCaretOffset, the outer loop walks the element content and the inner loop consumes
    // anchor text. The walk starts just inside the start tag and stops at the element end or when
    // the anchor text runs out.
    int offset = -1;
    if (contextElement != null) {
      CharSequence regionText = anchor.getAnchorText();
      CharIterator regionTextIterator = new CharIterator(regionText);
      ContentCharIterator it = new ContentCharIterator(
          ((ContentNode) contextElement).getContent(), contextElement.getStartOffset() + 1);

      try {
        int skippedLast = 0;
        Character last = null;
        boolean found = false;
        int endOffset = contextElement.getEndOffset();
        boolean textEndReached = false;
        while (it.hasNext() && it.getPosition() <= endOffset && regionTextIterator.hasNext()) {
          last = it.next();
          found = false;
          int numCharsEaten = 0;
          if (last == 0) {
            skippedLast++;
            continue; // If object replacement char, ignore it.
          }
          while (regionTextIterator.hasNext()) {
            Character c = regionTextIterator.next();
            if (c.equals(last)) {
              found = true;
              skippedLast = 0;
              break;
            } else if (!skippableChars.contains(c)) {
              numCharsEaten++;
            }
          }
          /* If we find something other than the skippable characters that
           * we can ignore, we're no longer sure where we are. */
          if (numCharsEaten > 1) {
            textEndReached = true;
            break;
          }
        }
        // No mismatch, use the position reached in the element content
        if (!textEndReached) {
          // If the last content character was not matched, the offset steps back one. It also
          // steps back over trailing NUL characters, unless the last character equals the anchor
          // character.
          offset = it.getPosition();
          // Check if we found a match for the last character
          if (!found && last != null) {
            boolean lastIsObjectReplacementChar = last.charValue() == 0;
            if (!lastIsObjectReplacementChar && !last.equals(anchor.getChar())) {
              offset -= skippedLast;
            }
            offset--;
          }
        } else {
          // Too many mismatches: the offset is recomputed by diffing the whole element text
          // instead.
          offset = offsetAfterElementStart(anchor, contextElement);
        }
        if (anchor.getPlacement() == CaretAnchor.Placement.AFTER) {
          offset++;
        }
      } catch (BadLocationException ex) {
        // On a BadLocationException, the raw iterator position is used, and AFTER placement is not
        // applied.
        offset = it.getPosition();
      }
    }
    return offset;
  }

  /**
   * Try to find best match offset by skipping the opening tag of the element from the beginning.
   *
   * @param anchor Caret anchor.
   * @param contextElement Context element
   * @return offset or -1.
   */
  private static int offsetAfterElementStart(CaretAnchor anchor, AuthorElement contextElement) {
    int offset = -1;
    if (contextElement != null) {
      // The first position inside the element. It is kept unchanged if the diff cannot map the
      // offset.
      offset = contextElement.getStartOffset() + 1;
      try {
        Content content = ((ContentNode) contextElement).getContent();

        /* Adjust offset using the matched search string. */
        int searchIndex = contextElement.getStartOffset() + 1;
        String elementText = content.getString(searchIndex, contextElement.getEndOffset() - searchIndex);
        offset = offsetOfMatch(anchor, offset, elementText);
      } catch (BadLocationException ex) {
        logger.debug(ex, ex);
      }
    }

    return offset;
  }

  /**
   * Return the offset compensated with the position found by comparing the anchor source text
   * with {@code elementText}.
   */
  private static int offsetOfMatch(CaretAnchor anchor, int offset, String elementText) {
    // The anchor-text length is the markdown offset being mapped. A -1 result leaves the base
    // offset unchanged.
    int postAdjustmentOffset = diffOffset(anchor.getSourceText(), elementText, anchor.getAnchorText().length());
    if (postAdjustmentOffset != -1) {
      offset += postAdjustmentOffset;
    }
    return offset;
  }

  /**
   * Compares the markdown text with the XML text and returns the offset in the XML text that
   * corresponds to the given markdown offset.
   * @param mdText Markdown text node.
   * @param xmlText The xml text node to fit the markdown text node.
   * @param mdCaretOffset Offset in markdown text node.
   * @return An offset in the xml text at the same relative position, or -1.
   */
  static int diffOffset(CharSequence mdText, CharSequence xmlText, int mdCaretOffset) {
    int newSourceOffset = -1;
    try {
      SyntaxDocumentBase mDoc = toDocument(mdText);
      SyntaxDocumentBase xDoc = toDocument(xmlText);
      DiffPerformer differ = new DiffPerformer();
      // Both texts are copied into plain documents so the diff engine can compare them. Any
      // failure yields -1.
      differ.performDiff(mDoc, null, xDoc, null,
          new DiffInfo(2, false, false, false,
              false, false, false, false, false, false, false, true, false, false, false,
              DiffInfo.Precision.MEDIUM, false, null));
      newSourceOffset = mapOffsetThroughDiff(mdCaretOffset, differ.getDiffs(), xmlText.length());
    } catch (BadLocationException ex) {
      logger.debug(ex, ex);
    } catch (DiffException ex) {
      logger.debug(ex, ex);
    }
    return newSourceOffset;
  }

  /**
   * Create a default content document from a char sequence.
   *
   * @param charSequence A char sequence.
   * @return A document containing the text.
   * @throws BadLocationException If the text cannot be inserted.
   */
  private static SyntaxDocumentBase toDocument(CharSequence charSequence) throws BadLocationException {
    SyntaxDocumentBase mDoc = new ContentDocument(null, false, false);
    mDoc.insertString(0, charSequence.toString(), null);
    return mDoc;
  }

  /**
   * Map offset through diff.
   *
   * @param offset The left text offset.
   * @param diff List of diffs.
   * @param textLength Length of right text.
   *
   * @return Mapped offset for the right text.
   */
  private static int mapOffsetThroughDiff(int offset, List<DiffEntry> diff, int textLength) {
    // Gaps between diff entries are equal text, so offsets in a gap shift by the same amount.
    // Example with one entry left [5,8) → right [5,10): 3 maps to 3, 6 maps to the right start 5,
    // and 12 maps to 10 + (12 − 8) = 14. The result is then capped at textLength.
    int result = -1;
    int size = diff.size();

    // No differences means identical texts, so the offset is unchanged apart from the length cap.
    if (size == 0) {
      // We had 0 differences it's a full match
      result = offset;
    } else {
      int lastSourceIntervalEnd = 0;
      int lastResultIntervalEnd = 0;

      for (int i = 0; i < size; i++) {
        DiffEntry de = diff.get(i);

        int possibleOffset = -1;
        // The offset we look for is in our current equals left intervals
        if (offset >= lastSourceIntervalEnd && offset <= de.getLeftIntervalStart()) {
          possibleOffset = lastResultIntervalEnd + (offset - lastSourceIntervalEnd);
        } else if (offset < de.getLeftIntervalEnd()) {
          // Inside this entry's left interval, use the start of its right interval
          possibleOffset = de.getRightIntervalStart();
        } else if (i == size - 1) {
          // After the last differences, referencing from the last
          int deltaOffset = offset - de.getLeftIntervalEnd();
          possibleOffset = de.getRightIntervalEnd() + deltaOffset;
        }

        if (possibleOffset != -1) {
          result = possibleOffset;
          break;
        }
        // Update the last offsets
        lastSourceIntervalEnd = de.getLeftIntervalEnd();
        lastResultIntervalEnd = de.getRightIntervalEnd();
      }
    }

    // Never go past the end of the right text
    if (result > textLength) {
      result = textLength;
    }

    return result;
  }

  /**
   * Character iterator to iterate over chars in a char sequence.
   */
  private static class CharIterator implements Iterator<Character> {

    /** The original text to iterate over. */
    private final CharSequence charSequence;
    /** Current position in char sequence. */
    private int i = 0;
    /** Length of the char sequence. */
    private int length;

    /**
     * Constructor.
     *
     * @param charSequence The original text to iterate over.
     */
    public CharIterator(CharSequence charSequence) {
      this.charSequence = charSequence;
      this.length = charSequence.length();
    }

    @Override
    public boolean hasNext() {
      return i < length;
    }

    @Override
    public Character next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      return charSequence.charAt(i++);
    }

  }

}
