/*
 * Supplies YAML editing support: it builds the token marker and a schema-driven completion
 * listener, decides when the completion popup opens, and wraps each proposal in a
 * YAMLCompletionProposal with an icon. Five icons are created when an instance is constructed,
 * handed out by getImage for proposal types the superclass has no image for, and released in
 * dispose, so no image from this instance may be drawn after dispose.
 */
package com.valtevik.editor.editors.yaml;

import com.valtevik.editor.editors.support.CompletionProposal;
import com.valtevik.editor.editors.support.EditorSupport;
import com.valtevik.editor.swtutil.IconRegistry;
import com.valtevik.tokenmarker.yaml.YAMLLexerTokenMarker;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.contentcompletion.ContentContext;
import ro.dalvetec.contentcompletion.ContentProposal;
import ro.dalvetec.contentcompletion.schema.SchemaCompletionListener;
import ro.dalvetec.contentcompletion.schema.SchemaContentProposal;
import ro.dalvetec.contentcompletion.schema.SchemaManagerProvider;
import ro.dalvetec.syntaxhighlight.marker.TokenMarker;

public class YAMLEditorSupport extends EditorSupport {
  /**
   * Characters triggering the content completion popup.
   */
  private static final char[] triggerChars = new char[] {':', '{', '[', '-', ' '};

  /**
   * Each image is owned by this instance and shared by every proposal that getImage gives it to.
   */
  private Image tagImage = IconRegistry.tagIcon.createImage();

  private Image arrayImage = IconRegistry.arrayIcon.createImage();

  private Image arrayValueImage = IconRegistry.arrayValueIcon.createImage();

  private Image propertyValueImage = IconRegistry.propertyValueIcon.createImage();

  private Image emptyImage = IconRegistry.emptyProposalIcon.createImage();

  /**
   * Default C'tor.
   * 
   * @param textEditor The text editor.
   */
  public YAMLEditorSupport(YAMLTextEditor textEditor) {
    super(textEditor);
  }

  @Override
  protected char[] getTriggerChars() {
    return triggerChars;
  }

  @Override
  public void dispose() {
    super.dispose();
    
    // The superclass is disposed first, then each of the five images; any popup still holding one
    // of them can no longer draw it.
    this.tagImage.dispose();
    this.arrayImage.dispose();
    this.arrayValueImage.dispose();
    this.propertyValueImage.dispose();
    this.emptyImage.dispose();
  }

  @Override
  protected CompletionListener createCompletionProvider() {
    // With no editor the listener is still created, with a null schema manager provider.
    SchemaManagerProvider schemaManagerProvider = null;
    if (this.editor != null) {
      schemaManagerProvider = ((YAMLTextEditor) this.editor).getSchemaManagerProvider();
    }
    return new SchemaCompletionListener(schemaManagerProvider);
  }

  /**
   * @see EditorSupport#createTokenMarker()
   */
  @Override
  protected TokenMarker createTokenMarker() {
    return new YAMLLexerTokenMarker();
  }

  @Override
  public CompletionProposal createPopup(ContentProposal proposal, int beginOffset, int endOffset, Point location) {
    char[] stylesheetUsedChars = getUsedChars();
    Image image = getProposalImage(proposal.getProposalType(), proposal.getRenderString());
    // The line delimiter falls back to a bare newline when no editor is attached.
    return new YAMLCompletionProposal(proposal, beginOffset, endOffset, location,
        stylesheetUsedChars, image, getSyntaxDocument(),
        isFirstTextNode(), getXmlContextOffset(), this.editor != null ? this.editor.getDefaultLineDelimiter() : "\n");
  }

  @Override
  protected boolean isCompletionChar(char ch) {
    // Whether a typed character triggers completion is decided by the auto-edit handler, not by
    // the triggerChars array.
    return getAutoEdit().isCompletionTrigger(ch);
  }

  /**
   * Decide if we show the content completion popup in the current context or not.
   * 
   * @param contentContext The context.
   * @param alwaysShow     If <code>true</code> then completion is invoked explicitly by the user. If this parameter is true, then the
   *                       use has pressed on a special hot key to invoke completion.
   * 
   * @return <code>true</code> - show the popup.
   */
  @Override
  protected boolean shouldShowProposals(ContentContext contentContext, boolean alwaysShow) {
    // There is no prefix
    boolean emptyPrefix = contentContext.getPrefix() == null || contentContext.getPrefix().isEmpty();
    
    // A read-only document never shows proposals; otherwise an explicit invocation always shows
    // them, while automatic invocation shows them only when the prefix is null or empty, so
    // automatic popups stop once part of a word has been typed.
    return !readOnly && (
        alwaysShow
        ||
        emptyPrefix
        );
  }
  
  @Override
  protected boolean isParameterProposal(ContentProposal proposal) {
    if (proposal instanceof SchemaContentProposal) {
      // Only schema proposals can be parameters; any other proposal reports false.
      return ((SchemaContentProposal)proposal).isParameter();
    }
    
    return false;
  }
  
  @Override
  protected Image getImage(int proposalType, String imageLocation) {

    // An image from the superclass wins; the YAML icons are only the fallback.
    Image image = super.getImage(proposalType, imageLocation);

    if (image != null) {
      return image;
    }

    // Types 101 and 102 share the tag icon; a type outside 101 to 106 leaves the result null.
    switch (proposalType) {
      case 101:
      case 102:
        image = tagImage;
        break;
      case 103:
        image = arrayImage;
        break;
      case 104:
        image = arrayValueImage;
        break;
      case 105:
        image = propertyValueImage;
        break;      
      case 106:
        image = emptyImage;
        break;      
    }

    return image;

  }

}
