/*
 * Links an editor to its language features: a token marker and a completion provider, both created
 * lazily by subclasses, and the content assist processor behaviour. For a request, createContext
 * finds the typed name prefix and the JSON pointer of the enclosing structure. The processor then
 * decides whether the caret is in a value position, asks the provider for proposals and keeps
 * those of the matching kind. Each kept proposal is wrapped through createPopup. autoActivate
 * starts assist after a trigger character, and the explicitRequest flag tells a request it caused
 * apart from an explicit one. Images loaded from URLs are cached and released by dispose.
 */
package com.valtevik.editor.editors.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import com.valtevik.editor.editors.EditorVerifyHandler;
import com.valtevik.editor.editors.OxygenBaseEditor;

import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.contentcompletion.ContentContext;
import ro.dalvetec.contentcompletion.ContentProposal;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.exml.editor.structured.PathComputer;
import ro.dalvetec.syntaxhighlight.marker.TokenMarker;

/**
 * The language support of an editor: its token marker, its completion provider and the content
 * assist processor that turns the provider's proposals into completion proposals.
 */
public abstract class EditorSupport implements IContentAssistProcessor {

  /**
   * The editor, may be <code>null</code>.
   */
  protected OxygenBaseEditor editor;

  /**
   * <code>true</code> when the document cannot be changed.
   */
  protected boolean readOnly;

  /**
   * The token marker, created on first use.
   */
  private TokenMarker tokenMarker;

  /**
   * The completion provider, created on first use.
   */
  private CompletionListener completionProvider;

  /**
   * Images loaded from locations, disposed with the support.
   */
  private final Map<String, Image> loadedImages = new HashMap<String, Image>();

  /**
   * <code>true</code> while the completion was asked for explicitly.
   */
  private boolean explicitRequest = true;

  /**
   * Constructor.
   *
   * @param editor The editor.
   */
  public EditorSupport(OxygenBaseEditor editor) {
    this.editor = editor;
  }

  /**
   * @param readOnly <code>true</code> when the document cannot be changed.
   */
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  /**
   * @return The characters that start the completion when typed.
   */
  protected abstract char[] getTriggerChars();

  /**
   * @return A new completion provider.
   */
  protected abstract CompletionListener createCompletionProvider();

  /**
   * @return A new token marker.
   */
  protected abstract TokenMarker createTokenMarker();

  /**
   * @param proposal The proposal.
   * @param beginOffset The caret offset.
   * @param endOffset The length of the prefix before the caret.
   * @param location Where the popup is shown.
   * @return The completion proposal inserting the proposal.
   */
  public abstract CompletionProposal createPopup(ContentProposal proposal, int beginOffset, int endOffset, Point location);

  /**
   * @return The token marker.
   */
  public TokenMarker getTokenMarker() {
    if (tokenMarker == null) {
      // Created on the first call and reused after that. A null from createTokenMarker is not
      // kept, so the next call tries again.
      tokenMarker = createTokenMarker();
    }
    return tokenMarker;
  }

  /**
   * @return The completion provider.
   */
  public CompletionListener getCompletionProvider() {
    if (completionProvider == null) {
      completionProvider = createCompletionProvider();
    }
    return completionProvider;
  }

  /**
   * Releases the images.
   */
  public void dispose() {
    for (Image image : loadedImages.values()) {
      image.dispose();
    }
    loadedImages.clear();
  }

  /**
   * @return The characters names are made of, besides letters and digits.
   */
  protected char[] getUsedChars() {
    // Together with letters and digits, these decide where createContext stops when it walks back
    // to the start of the typed prefix.
    return new char[] {'-', '_', '.', '$'};
  }

  /**
   * @param type The proposal type.
   * @param renderString The text shown for the proposal.
   * @return The image of the proposal.
   */
  protected Image getProposalImage(int type, String renderString) {
    // The default passes no location, so it always returns null unless a subclass overrides it.
    return getImage(type, null);
  }

  /**
   * @param proposalType The proposal type.
   * @param imageLocation The location of an image, may be <code>null</code>.
   * @return The image loaded from the location, or <code>null</code>.
   */
  protected Image getImage(int proposalType, String imageLocation) {
    Image image = null;
    if (imageLocation != null) {
      // Images are cached by location, so repeated proposals with the same image location share
      // one Image that dispose later releases.
      image = loadedImages.get(imageLocation);
      if (image == null) {
        try {
          // With createImage(false), an image that cannot be loaded gives null instead of a
          // placeholder. Nothing is cached then, so the load is tried again next time.
          image = ImageDescriptor.createFromURL(new java.net.URL(imageLocation)).createImage(false);
          if (image != null) {
            loadedImages.put(imageLocation, image);
          }
        } catch (java.net.MalformedURLException e) {
          // A location that is not a valid URL gives no image and is not cached.
          image = null;
        }
      }
    }
    return image;
  }

  /**
   * @return The syntax document of the editor.
   */
  public SyntaxDocumentBase getSyntaxDocument() {
    return editor != null ? editor.getSyntaxDocumentProvider().getSyntaxDocument() : null;
  }

  /**
   * @return <code>true</code> when the caret is in the first text node; never for structured text.
   */
  protected boolean isFirstTextNode() {
    return false;
  }

  /**
   * @return The offset of the XML context of the caret; -1 for structured text.
   */
  protected int getXmlContextOffset() {
    return -1;
  }

  /**
   * @param ch A typed character.
   * @return <code>true</code> when it starts the completion.
   */
  protected boolean isCompletionChar(char ch) {
    // A linear scan over the trigger characters. An empty array means no typed character starts
    // completion.
    for (char c : getTriggerChars()) {
      if (c == ch) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return The auto-edit handler of the editor.
   */
  protected EditorVerifyHandler getAutoEdit() {
    return editor.getAutoEditHandler();
  }

  /**
   * @param contentContext The completion context.
   * @param alwaysShow <code>true</code> when asked for explicitly.
   * @return <code>true</code> to show the proposals.
   */
  protected boolean shouldShowProposals(ContentContext contentContext, boolean alwaysShow) {
    // The context and the alwaysShow flag are ignored by default: proposals are shown for explicit
    // and automatic requests alike, unless the document is read-only.
    return !readOnly;
  }

  /**
   * @param proposal A proposal.
   * @return <code>true</code> for a value (parameter) proposal.
   */
  protected boolean isParameterProposal(ContentProposal proposal) {
    return false;
  }

  /**
   * Shows the proposals after a typed character, when that character starts the completion.
   *
   * @param viewer The viewer.
   * @param offset The caret offset.
   */
  public void autoActivate(ISourceViewer viewer, int offset) {
    try {
      IDocument doc = viewer.getDocument();
      // Checking offset > 0 first keeps getChar from reading before the document start. The
      // operation is only started on a SourceViewer, since doOperation is called on that class.
      if (offset > 0 && isCompletionChar(doc.getChar(offset - 1)) && viewer instanceof SourceViewer) {
        // A proposal computation run during doOperation sees false and treats the request as
        // automatic.
        explicitRequest = false;
        ((SourceViewer) viewer).doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
      }
    } catch (BadLocationException e) {
      // Nothing to show.
    } finally {
      // The finally block restores the flag even if doOperation throws, so later requests count as
      // explicit again.
      explicitRequest = true;
    }
  }

  /**
   * @param doc The document.
   * @param offset The caret offset.
   * @return The completion context at the offset.
   * @throws BadLocationException When the offset is outside the document.
   */
  protected ContentContext createContext(IDocument doc, int offset) throws BadLocationException {
    int start = offset;
    // Walks left from the caret over name characters. In the text {"na| with the caret at 4, the
    // walk stops at the quote at offset 1, and the prefix is "na".
    while (start > 0 && isNameChar(doc.getChar(start - 1))) {
      start--;
    }
    String prefix = doc.get(start, offset - start);
    String text = doc.get();
    String pointer = PathComputer.computeJSONPointer(text, offset);
    // The structure holding the caret is the parent of the node being typed.
    if (!prefix.isEmpty() && pointer.endsWith("/" + prefix)) {
      // With prefix "ab" and pointer "/items/ab", this removes the prefix and its slash, leaving
      // "/items".
      pointer = pointer.substring(0, pointer.length() - prefix.length() - 1);
    }
    return new ContentContext(prefix, offset, pointer);
  }

  /**
   * @return <code>true</code> when the character can be part of a name.
   */
  private boolean isNameChar(char c) {
    if (Character.isLetterOrDigit(c)) {
      return true;
    }
    for (char u : getUsedChars()) {
      if (u == c) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param context The completion context.
   * @param valuePosition <code>true</code> when the caret is after the key of its line.
   * @return The proposals of the completion provider.
   */
  protected List<ContentProposal> computeProposals(ContentContext context, boolean valuePosition) {
    CompletionListener provider = getCompletionProvider();
    // A null provider gives an empty list rather than null, so the processor can always iterate
    // over the result.
    return provider != null ? provider.getProposals(context, valuePosition) : new ArrayList<ContentProposal>();
  }

  @Override
  public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
    List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
    try {
      IDocument doc = viewer.getDocument();
      ContentContext context = createContext(doc, offset);
      if (shouldShowProposals(context, explicitRequest)) {
        int lineStart = doc.getLineInformationOfOffset(offset).getOffset();
        // Only the text between the start of the caret's line and the caret is examined.
        String before = doc.get(lineStart, offset - lineStart);
        // A colon followed by a space before the caret on the same line marks a value position.
        // For example  "type": "st  counts as one, while  "ty  does not.
        boolean valuePosition = before.contains(": ");
        // In a viewer with folded regions, model and widget offsets differ, so the model offset is
        // converted before a pixel location is asked of the widget.
        int widgetOffset = viewer instanceof ITextViewerExtension5 ? ((ITextViewerExtension5) viewer).modelOffset2WidgetOffset(offset) : offset;
        // A hidden offset converts to -1, and clamping to 0 keeps getLocationAtOffset within
        // range. Without a text widget the popup location is the origin.
        Point location = viewer.getTextWidget() != null ? viewer.getTextWidget().getLocationAtOffset(Math.max(0, widgetOffset)) : new Point(0, 0);
        for (ContentProposal p : computeProposals(context, valuePosition)) {
          // Keeps value proposals only in value position and the other proposals only elsewhere.
          // With the default isParameterProposal, which always returns false, no proposal passes
          // in value position unless a subclass overrides it.
          if (valuePosition == isParameterProposal(p)) {
            // The caret offset and the prefix length are passed, matching what CompletionProposal
            // expects for contextOffset and prefixLen.
            result.add(createPopup(p, offset, context.getPrefix().length(), location));
          }
        }
      }
    } catch (BadLocationException e) {
      // No proposals.
    }
    // A bad offset ends the computation with whatever proposals were collected, which is no
    // proposals if it happened before the loop.
    return result.toArray(new ICompletionProposal[0]);
  }

  @Override
  public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
    return null;
  }

  @Override
  public char[] getCompletionProposalAutoActivationCharacters() {
    // Null means the content assistant itself never auto-activates on typed characters; activation
    // after trigger characters goes through autoActivate instead.
    return null;
  }

  @Override
  public char[] getContextInformationAutoActivationCharacters() {
    return null;
  }

  @Override
  public String getErrorMessage() {
    return null;
  }

  @Override
  public IContextInformationValidator getContextInformationValidator() {
    return null;
  }
}
