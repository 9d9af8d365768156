/*
 * Inserts one completion proposal into the document in place of the prefix typed before the caret,
 * then reports where the caret should land. apply computes the insertion start as the request
 * offset minus the prefix length and calls insertProposal. insertProposal gets the text and caret
 * from createInsertion, removes the first caret marker, replaces the prefix and stores the caret
 * relative to the insertion start. getSelection adds that relative caret back to the insertion
 * start, so it only gives a meaningful position after apply has run. Subclasses can override
 * createInsertion to change the inserted text and caret.
 */
package com.valtevik.editor.editors.support;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.dalvetec.contentcompletion.ContentProposal;
import ro.dalvetec.contentcompletion.xml.InsertionSupport;
import ro.dalvetec.document.SyntaxDocumentBase;

/**
 * A completion proposal that replaces the typed prefix with the proposal's text and places the
 * caret (at the "${caret}" marker when the text holds one).
 */
public class CompletionProposal implements ICompletionProposal {

  /** Marks the caret position in an inserted text. */
  private static final String CARET = "${caret}";

  /** The proposal. */
  private final ContentProposal proposal;
  /** The caret offset when completion was asked. */
  private final int contextOffset;
  /** The length of the typed prefix before the caret. */
  private final int prefixLen;
  /** The popup location. */
  private final Point location;
  /** The characters names are made of. */
  private final char[] usedChars;
  /** The image. */
  private final Image image;
  /** The syntax document. */
  private final SyntaxDocumentBase syntaxDocument;
  /** <code>true</code> in the first text node. */
  private final boolean isFirstTextNode;
  /** The offset of the XML context. */
  private final int xmlContextOffset;
  /** The line separator. */
  private final String platformLineSeparator;
  /** The caret offset after the insertion, relative to the insertion start. */
  private int caretOffset;
  /** The insertion start. */
  private int insertionOffset;

  /**
   * Constructor.
   */
  public CompletionProposal(ContentProposal proposal, int contextOffset, int prefixLen, Point location,
      char[] usedChars, Image image, SyntaxDocumentBase document, boolean isFirstTextNode, int xmlContextOffset,
      String platformLineSeparator) {
    this.proposal = proposal;
    this.contextOffset = contextOffset;
    this.prefixLen = prefixLen;
    this.location = location;
    this.usedChars = usedChars;
    this.image = image;
    this.syntaxDocument = document;
    this.isFirstTextNode = isFirstTextNode;
    this.xmlContextOffset = xmlContextOffset;
    this.platformLineSeparator = platformLineSeparator;
  }

  @Override
  public void apply(IDocument document) {
    // With a caret at 10 and a typed prefix of 3 characters, the insertion starts at 7, where the
    // prefix begins.
    insertionOffset = contextOffset - prefixLen;
    try {
      // A failure leaves the document and the stored caret offset unchanged.
      insertProposal(proposal, document, insertionOffset, prefixLen);
    } catch (BadLocationException e) {
      // The document changed meanwhile.
    }
  }

  /**
   * Inserts the proposal in place of the prefix.
   *
   * @param proposal The proposal.
   * @param document The document.
   * @param offset The insertion start (the prefix start).
   * @param prefixLen The length of the prefix replaced.
   * @throws BadLocationException When the offsets are outside the document.
   */
  protected void insertProposal(ContentProposal proposal, IDocument document, int offset, int prefixLen) throws BadLocationException {
    // The caret offset returned by the insertion is absolute, in document coordinates, like the
    // one the default createInsertion computes.
    InsertionSupport.Insertion insertion = createInsertion(proposal.getInsertString(), contextOffset,
        syntaxDocument, offset, isFirstTextNode, xmlContextOffset, platformLineSeparator);
    String text = insertion.getText();
    int caret = insertion.getCaretOffset();
    // Only the first marker is handled; any later occurrence stays in the inserted text.
    int marker = text.indexOf(CARET);
    if (marker != -1) {
      text = text.substring(0, marker) + text.substring(marker + CARET.length());
      // Inserting "ab${caret}cd" at offset 7 gives the text "abcd" with the caret at 7 + 2 = 9,
      // between b and d.
      caret = offset + marker;
    }
    document.replace(offset, prefixLen, text);
    // Converting to a relative offset lets getSelection rebuild the position from insertionOffset.
    // In the example above that is 9 - 7 = 2, and getSelection returns 7 + 2 = 9.
    setCaretOffset(caret - offset);
  }

  /**
   * @return The text to insert and the caret offset after it.
   */
  protected InsertionSupport.Insertion createInsertion(String displayString, int contextOffset,
      SyntaxDocumentBase syntaxDocument, int insertionOffset, boolean isFirstTextNode, int xmlContextOffset,
      String platformLineSeparator) {
    // By default the text is inserted unchanged and the caret ends after it. For "name" inserted
    // at 7, the caret goes to 11. The other parameters are ignored here.
    return new InsertionSupport.Insertion(displayString, insertionOffset + displayString.length());
  }

  /**
   * @param caretOffset The caret offset after the insertion, relative to the insertion start.
   */
  protected void setCaretOffset(int caretOffset) {
    this.caretOffset = caretOffset;
  }

  /**
   * @return The syntax document.
   */
  protected SyntaxDocumentBase getSyntaxDocument() {
    return syntaxDocument;
  }

  /**
   * @return The characters names are made of.
   */
  protected char[] getUsedChars() {
    return usedChars;
  }

  /**
   * @return The popup location.
   */
  public Point getLocation() {
    return location;
  }

  @Override
  public Point getSelection(IDocument document) {
    // A zero-length selection, which places the caret with nothing selected.
    return new Point(insertionOffset + caretOffset, 0);
  }

  @Override
  public String getAdditionalProposalInfo() {
    return proposal.getDescription();
  }

  @Override
  public String getDisplayString() {
    return proposal.getRenderString();
  }

  @Override
  public Image getImage() {
    return image;
  }

  @Override
  public IContextInformation getContextInformation() {
    return null;
  }
}
