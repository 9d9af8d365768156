/*
 * Adapts the general XML editor to a diff view. The constructor strips the Text page of folding,
 * line highlight, bookmark and range-ruler chrome and starts on the Text page. Most
 * DiffEditorInterface methods check the current page ID and route to the "Text" text area or the
 * "Author" page's controller and viewport; any other page gets a neutral result such as 0 or null.
 * Caret listeners are kept in a list so a page-change listener can move them to the page that
 * becomes current. pageEdited and the status model feed the document and modification listeners. A
 * substitute system ID, when set, replaces this document's ID in validation results and changes
 * how search and Find all behave.
 */
package ro.dalvetec.diff.ui;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.undo.UndoManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.contenttypes.ContentTypeChecker;
import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.basic.io.SystemIdProvider;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.contentcompletion.editor.ContentCompletionComponent;
import ro.dalvetec.diff.DiffDocument;
import ro.dalvetec.diff.merge.api.MergeController;
import ro.dalvetec.diff.ui.files.DiffDocumentAdapter;
import ro.dalvetec.diff.ui.files.DiffHighlight;
import ro.dalvetec.diff.ui.files.DiffHighlightInfo;
import ro.dalvetec.diff.ui.files.LineDiffHighlight;
import ro.dalvetec.diff.ui.files.ParentDiffHighlight;
import ro.dalvetec.diff.ui.files.TextPageDocument;
import ro.dalvetec.document.DocumentChangeListener;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.component.callouts.view.CalloutsOptions;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.controller.AuthorDocumentControllerBase;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.layout.OffsetRectangle;
import ro.dalvetec.exml.ComponentsValidator;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.DefaultAnchor;
import ro.dalvetec.exml.editor.EditorDescriptor;
import ro.dalvetec.exml.editor.EditorHelper;
import ro.dalvetec.exml.editor.EditorListener;
import ro.dalvetec.exml.editor.EditorPage2;
import ro.dalvetec.exml.editor.InitialPage;
import ro.dalvetec.exml.editor.AutomaticValidationManager;
import ro.dalvetec.exml.editor.BackupStorage;
import ro.dalvetec.exml.editor.EditorConfig;
import ro.dalvetec.exml.editor.PageLoadContext;
import ro.dalvetec.exml.editor.ProblemCategory;
import ro.dalvetec.exml.editor.indent.IndentOptions;
import ro.dalvetec.exml.editor.pagetext.TextEditorPage;
import ro.dalvetec.exml.editor.state.EditorStateInfo;
import ro.dalvetec.exml.editor.state.EditorStateManager;
import ro.dalvetec.exml.editor.status.EditorStatusAdapter;
import ro.dalvetec.exml.editor.validate.ValidationEditorPage;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.AuthorEditorPage;
import ro.dalvetec.exml.editor.xmleditor.text.SourceEditorPage;
import ro.dalvetec.exml.editor.xmleditor.text.XmlTextEditorPage;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.resource.ResourceContent;
import ro.dalvetec.find.SearchableText;
import ro.dalvetec.find.text.SystemIdSearchableText;
import ro.dalvetec.ui.application.PopupMenu;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.ui.highlight.HighlightType;

/**
 * Specialized XML editor to be used in diff application.
 */
public class DiffXmlEditor extends XmlEditor implements DiffEditorInterface {
  
 
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(DiffXmlEditor.class.getName());
  
  /**
   * Registered document listener. 
   */
  private List<DocumentChangeListener> documentListeners;
  
  /**
   * Caret listeners.
   */
  private final List<CaretListener> caretListeners = new ArrayList<CaretListener>();
  
  /**
   * Registered document URL opener listener.
   */
  private UrlOpenerListener urlOpenerListener;
  
  /**
   * Modification listeners. 
   */
  private List<ModificationListener> modificationListeners;

  /**
   * The content type.
   */
  private String contentType = "text/xml";
  
  /**
   * The systemID to replace the real systemID for the reported results.
   */
  private String reportedResultsSystemId;
  
  /**
   * The AutomaticValidationManager used for validation
   */
  private AutomaticValidationManager automaticValidationManager;
  
  public static final int DEFAULT_DELAY = 200;
  
  
  /** 
   * Create an xml document editor specialized for diff application.
   * 
   * @param parentFrame The parent frame.
   * @param editorConfig The editor config.
   */
  public DiffXmlEditor(Frame parentFrame, EditorConfig editorConfig) {
    // The four null arguments leave those parent-editor collaborators unset; the editor config is
    // handed to the persistence manager before initFrame is called, so the settings are in place
    // while the frame is built.
    super(parentFrame, null, null, null, null);
    // Use these settings.
    getPersistenceManager().setEditorConfig(editorConfig);
    // Init frame.
    initFrame();
    // The diff view shows the text only: fold stripe, current-line highlight, bookmark stripe and
    // range ruler are turned off, and the top panel is both hidden and force-hidden so it stays
    // hidden.
    TextEditorPage textPage = getTextPage();
    textPage.getTextArea().setVisibleFoldStripe(false);
    textPage.getTextArea().setVisibleLineHighlight(false);
    textPage.setVisibleBookmarkStripe(false);
    textPage.setVisibleRangeRuller(false);
    ((XmlTextEditorPage)textPage).getTopPanel().setVisible(false);
    ((XmlTextEditorPage)textPage).getTopPanel().setForceHidden(true);
    // With the page switch hidden, the user cannot change pages; the initial page is fixed to
    // "Text".
    setShowPagesSwitch(false);
    setInitialPage(new InitialPage("Text", false));
    
    // On every page change this listener moves the stored caret listeners off the old page and
    // onto the new one, hides the chrome again, applies the comment-callout option and
    // reconfigures an Author page.
    addEditorListener(new EditorListener() {
      @Override
      public void editorPageChanged(EditorDescriptor editorDescriptor) {
        // A descriptor whose path is "Unknown" has no page to detach from, so the lookup is
        // skipped.
        if(!"Unknown".equals(editorDescriptor.getPath())) {
          EditorPage2 editorPage = getEditorPage(editorDescriptor.getTitle());
          if(editorPage != null) {
            // Remove the listeners from the previous page
            for (CaretListener caretListener : caretListeners) {
              editorPage.removeCaretListener(caretListener);
            }
          }
        }
        
        // The range ruler is hidden on each page change; updateRulerVisibility shows it again only
        // when validation reports problems.
        EditorPage2 currentPage = getCurrentPage();
        currentPage.setVisibleRangeRuller(false);
        // When the descriptor reports the page as modified, the page-specific panels are hidden as
        // well; in both branches the callout setting is read again from the
        // "diff.show.comment_callouts" option.
        if(editorDescriptor.isModified()) {
          currentPage.setVisibleBookmarkStripe(false);
          if("Author".equals(currentPage.getPageID())) {
            ((AuthorEditorPage) currentPage).showBreadCrumbPanel(false);
            ((AuthorEditorPage) currentPage).showPositionInMapPanel(false);
            // No need caret proximity highlights.
            ((AuthorEditorPage) currentPage).setCaretProximityHighlightColor(null);
            
            // Enable callout
            enableShowingCommentCallouts(Options.getInstance().getBooleanProperty(
                "diff.show.comment_callouts"));
          } else if("Text".equals(currentPage.getPageID())) {
            ((XmlTextEditorPage) currentPage).getTopPanel().setVisible(false);
            ((XmlTextEditorPage) currentPage).getTopPanel().setForceHidden(true);
          }
        } else {
          // Enable callouts
          enableShowingCommentCallouts(
              Options.getInstance().getBooleanProperty("diff.show.comment_callouts"));
        }
        // configureAuthorPage runs both here and on editorLoaded, so the Author restrictions are
        // applied however the page became current.
        configureAuthorPage(currentPage);
        
        // Reattaching adds every stored listener to the new page; the same list drives both the
        // detach and the attach loops.
        if(!"Unknown".equals(editorDescriptor.getPath())) {
          EditorPage2 editorPage = getEditorPage(editorDescriptor.getPath());
          if(editorPage != null) {
            // Add them on the current page 
            for (CaretListener caretListener : caretListeners) {
              editorPage.addCaretListener(caretListener);
            }
          }
        }
      }
      
      @Override
      public void editorLoaded(BaseEditor baseEditor) {
        configureAuthorPage(baseEditor.getCurrentPage());
      }
      
      // Only Author pages are affected: the model context options are disabled and MergeController
      // turns off auto-ID generation and smart paste; other pages are left as they are.
      private void configureAuthorPage(EditorPage2 editorPage2) {
        if("Author".equals(editorPage2.getPageID())) {
          AuthorDocumentControllerBase authorDocumentController =
              (AuthorDocumentControllerBase) ((AuthorEditorPage) editorPage2).getAuthorAccess()
                  .getDocumentController();
          authorDocumentController.getModel().getContext().getOptions().setEnabled(false);
          // Disable auto-id generation and smart paste on documents.
          MergeController.disableAutoIDGenerationAndSmartPaste(authorDocumentController);
        }
      }
      
    });
    
    // The status model reports an int; only the value 1 becomes true for the listeners, so 0 gives
    // false, and any other value does too.
    getStatusModel().addStatusListener(new EditorStatusAdapter() {
      @Override
      public void modifiedStatusChanged(int modifiedStatus) {
        // The list is created on the first addModificationListener call, so null simply means
        // nobody has registered yet.
        if(modificationListeners != null) {
          //Notify the listeners about the modification.
          for (ModificationListener listener : modificationListeners) {
            listener.onModifiedChange(modifiedStatus == 1);
          }
        }
      }
    });
  }
  
  /**
   * Text returns the scroll pane of the active content-completion component and Author casts its
   * bookmarkable view to a ScrollPanel; any other page yields null.
   */
  @Override
  public ScrollPanel getEditorPageScrollPane() {
    ScrollPanel scrollPane = null;
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID())) {
      scrollPane = ((ContentCompletionComponent)((TextEditorPage)currentPage).getTextArea().getActiveComponent()).scrollPane;
    } else if("Author".equals(currentPage.getPageID())) {
      scrollPane = (ScrollPanel) ((AuthorEditorPage)currentPage).getBookMarkable();
    }
    return scrollPane;
  }

  /**
   * Returns null when getPageComponent finds no component for the current page.
   */
  @Override
  public Rectangle getVisibleRect() {
    Rectangle rect = null;
    JComponent pageComponent = getPageComponent();
    if(pageComponent != null) {
      rect = pageComponent.getVisibleRect();
    }
    return rect;
  }
  
  /**
   * Any page ID other than Text or Author gives null. Callers such as addMouseListener, hasFocus,
   * setCursor and bindKeysToEditor use the result directly, so they rely on one of the two pages
   * being current.
   */
  @Override
  public JComponent getPageComponent() {
    JComponent pageComponent = null;
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID())) {
      pageComponent = ((TextEditorPage)currentPage).getTextArea().getActiveComponent();
    } else if("Author".equals(currentPage.getPageID())) {
      pageComponent = ((AuthorEditorPage)currentPage).getSwingComponent();
    } 
    return pageComponent;
  }

  @Override
  public JComponent getHostComponent() {
    return getComponent();
  }
  
  /**
   * The listener is recorded so editorPageChanged can carry it to later pages. ArrayList.add
   * always returns true, so a listener added twice is stored twice and attached twice.
   */
  @Override
  public void addCaretListener(CaretListener caretListener) {
    if(this.caretListeners.add(caretListener)) {
      EditorPage2 currentPage = getCurrentPage();
      if(currentPage != null) {
        currentPage.addCaretListener(caretListener);
      }
    }
  }
  
  @Override
  public void removeCaretListener(CaretListener caretListener) {
    // Removal takes out one stored occurrence. The listener is detached from the current page only
    // when it was actually in the list.
    if(this.caretListeners.remove(caretListener)) {
      EditorPage2 currentPage = getCurrentPage();
      if(currentPage != null) {
        // Remove it also from the current page
        currentPage.removeCaretListener(caretListener);
      }
    }
  }

  /**
   * Offsets are resolved through getPageDocument, which builds a fresh document wrapper for the
   * current page on each call.
   */
  @Override
  public String getText(int startOffset, int endOffset) throws BadLocationException {
    return getPageDocument().getContent(startOffset, endOffset).toString();
  }

  @Override
  public String getText() {
    // On a BadLocationException the error is logged and an empty string is returned instead of
    // propagating.
    String text = "";
    try {
      text = getText(0, getPageDocument().getLength());
    } catch (BadLocationException e) {
      logger.error("Cannot get text: " + e, e);
    }
    return text;
  }

  /**
   * The Text page inserts plain characters with no attributes, while the Author page passes the
   * string to insertXMLFragment at that offset. An AuthorOperationException there is logged and
   * swallowed rather than raised as BadLocationException.
   */
  @Override
  public void insertString(int startOffset, String text) throws BadLocationException{
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID())) {
      ((TextEditorPage) currentPage).getTextArea().getDocument().insertString(startOffset, text, null);
    } else if("Author".equals(currentPage.getPageID())) {
      try {
        ((AuthorEditorPage)currentPage).getAuthorAccess().getDocumentController().insertXMLFragment(text, startOffset);
      } catch (AuthorOperationException e) {
        logger.error(e, e);
      }
    }
  }

  /**
   * The Text document takes a start and a length, while the Author controller takes a start and an
   * end, computed as startOffset + length; for example, 10 and 5 become delete(10, 15).
   */
  @Override
  public void removeText(int startOffset, int length) throws BadLocationException {
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID())) {
      ((TextEditorPage)currentPage).getTextArea().getDocument().remove(startOffset, length);
    } else if("Author".equals(currentPage.getPageID())) {
      ((AuthorEditorPage)currentPage).getAuthorAccess().getDocumentController().delete(startOffset, startOffset + length);
    }
  }
  
  /**
   * The caret offset comes straight from the current page, whichever kind it is.
   */
  @Override
  public int getCaretPosition() {
    return getCurrentPage().getCaretOffset();
  }

  /**
   * Both ends report 0 on an unsupported page, so such a page never has a selection.
   */
  @Override
  public boolean hasSelection() {
    return this.getSelectionStart() != this.getSelectionEnd();
  }

  /**
   * 0 is the fallback when the current page is neither Text nor Author.
   */
  @Override
  public int getSelectionStart() {
    int selectionStart = 0;
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID())) {
      selectionStart = ((TextEditorPage) currentPage).getTextArea().getSelectionStart();
    } else if("Author".equals(currentPage.getPageID())) {
      selectionStart = ((AuthorEditorPage)currentPage).getAuthorAccess().getEditorAccess().getSelectionStart();
    }
    return selectionStart;
  }

  /**
   * Mirrors getSelectionStart, with 0 for unsupported pages.
   */
  @Override
  public int getSelectionEnd() {
    int selectionEnd = 0;
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID())) {
      selectionEnd = ((TextEditorPage) currentPage).getTextArea().getSelectionEnd();
    } else if("Author".equals(currentPage.getPageID())) {
      selectionEnd = ((AuthorEditorPage)currentPage).getAuthorAccess().getEditorAccess().getSelectionEnd();
    }
    return selectionEnd;
  }

  /**
   * The Text area receives start and end in two separate calls, while the Author page takes both
   * in one select call.
   */
  @Override
  public void select(int selectionStart, int selectionEnd) {
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID())) {
      ((TextEditorPage) currentPage).getTextArea().setSelectionStart(selectionStart);
      ((TextEditorPage) currentPage).getTextArea().setSelectionEnd(selectionEnd);
    } else if("Author".equals(currentPage.getPageID())) {
      ((AuthorEditorPage)currentPage).getAuthorAccess().getEditorAccess().select(selectionStart, selectionEnd);
    }
  }

  /**
   * Only highlights under the DIFF_RANGE key are removed; validation and other highlight kinds
   * stay.
   */
  @Override
  public void removeAllHighlights() {
    removeAllHighlights(HighlightType.DIFF_RANGE.getKey());
  }

  /**
   * The handle must be one returned by addHighlight, since removal goes through the same
   * DIFF_RANGE key.
   */
  @Override
  public void removeHighlight(Object highlight) {
    getCurrentPage().removeHighlight(HighlightType.DIFF_RANGE.getKey(), highlight);
  }

  /**
   * Returns an opaque handle for removeHighlight, or null on an unsupported page.
   */
  @Override
  public Object addHighlight(int startOffset, int endOffset, DiffHighlightInfo highlightInfo) 
      throws BadLocationException {
    Object highlight = null;
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID())) {
      // The Text area accepts the DiffHighlightInfo directly as the painter data.
      highlight = ((TextEditorPage) currentPage).getTextArea().addHighlight(
          HighlightType.DIFF_RANGE.getKey(), startOffset, endOffset, highlightInfo, false);
    } else if("Author".equals(currentPage.getPageID())) {
      TagModel articleViewport = ((AuthorEditorPage)currentPage).getViewport();
      DiffHighlight lineHighlight = null;
      // The Author view uses its own color type, so both AWT colors are copied channel by channel,
      // keeping alpha.
      ro.dalvetec.exml.view.graphics.Color backgroundColor = new ro.dalvetec.exml.view.graphics.Color(
          highlightInfo.backgroundColor.getRed(), highlightInfo.backgroundColor.getGreen(), 
          highlightInfo.backgroundColor.getBlue(), highlightInfo.backgroundColor.getAlpha());
      ro.dalvetec.exml.view.graphics.Color borderColor = new ro.dalvetec.exml.view.graphics.Color(
          highlightInfo.borderColor.getRed(), highlightInfo.borderColor.getGreen(), 
          highlightInfo.borderColor.getBlue(), highlightInfo.borderColor.getAlpha());
      
      String highlightTag = null;
      // A parent highlight counts as current when it is current itself or contains the current
      // change, and it is tagged "Parent_diff_highlight". A line highlight uses only its own
      // current flag plus the viewport selection model, and it has no tag.
      if(highlightInfo.parentHighlight) {
        lineHighlight = new ParentDiffHighlight(
            backgroundColor, borderColor, highlightInfo.current || highlightInfo.containsCurrent, articleViewport);
        highlightTag = "Parent_diff_highlight";
      } else {
        lineHighlight = new LineDiffHighlight(
            backgroundColor, borderColor, highlightInfo.current, articleViewport.getSelectionModel());
      }
      
      // The Author highlighter receives endOffset - 1, so a range given as 20 to 30 is registered
      // as 20 to 29.
      highlight = articleViewport.getHighlighter().addHighlight(HighlightType.DIFF_RANGE.getKey(), 
          startOffset, endOffset - 1, lineHighlight, highlightTag);
    }
    return highlight;
  }

  @Override
  public void addMouseListener(MouseAdapter adapter) {
    getPageComponent().addMouseListener(adapter);
  }

  /**
   * Text maps the point through the active text component; Author passes x and y separately. Any
   * other page returns offset 0.
   */
  @Override
  public int viewToModel(Point point) {
    int offset = 0;
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID())) {
      offset = ((TextEditorPage) currentPage).getTextArea().getActiveComponent().viewToModel(point);
    } else if("Author".equals(currentPage.getPageID())) {
      offset = ((AuthorEditorPage)currentPage).getAuthorAccess().getEditorAccess().viewToModelOffset(point.x, point.y);
    }
    return offset;
  }

  /**
   * Returns null on an unsupported page.
   */
  @Override
  public Rectangle modelToView(int offsetPosition) throws BadLocationException {
    Rectangle rect = null;
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID())) {
      rect = ((TextEditorPage) currentPage).getTextArea().getActiveComponent().modelToView(offsetPosition);
    } else if("Author".equals(currentPage.getPageID())) {
      ro.dalvetec.exml.view.graphics.Rectangle xmlRect = ((AuthorEditorPage)currentPage).getAuthorAccess().getEditorAccess().modelToViewRectangle(offsetPosition);
      // When an OffsetRectangle carries both a Y offset and a line height (neither is -1), the box
      // is narrowed to one line. For example, y 100, Y offset 4 and line height 18 give y 96 and
      // height 18; if either value is -1 the rectangle is left unchanged.
      if(xmlRect instanceof OffsetRectangle) {
        OffsetRectangle offsetRectangle = (OffsetRectangle)xmlRect;
        if(offsetRectangle.getYOffset() != -1 && offsetRectangle.getLineHeight() != -1) {
          xmlRect.y -= offsetRectangle.getYOffset();
          xmlRect.height = offsetRectangle.getLineHeight();
        }
      }
      // The Author rectangle is copied into an AWT Rectangle so callers get the same type as on
      // the Text page.
      rect = new Rectangle(xmlRect.x, xmlRect.y, xmlRect.width, xmlRect.height);
    }
    return rect;
  }

  /**
   * Text positions the caret through an anchor, while Author moves its viewport to the offset.
   */
  @Override
  public void setCaretPosition(int position) {
    String currentPageID = getCurrentPageID();
    if("Text".equals(currentPageID)) {
      getCurrentPage().setCaretPosition(new DefaultAnchor(position));
    } else if("Author".equals(currentPageID)) {
      ((AuthorEditorPage)getCurrentPage()).getViewport().moveTo(position);
    }
  }

  /**
   * This and the other Text-only setters below do nothing when there is no Text page; the Author
   * page is not touched.
   */
  @Override
  public void setLineWrap(boolean flag) {
    if(getTextPage() != null) {
      getTextPage().setLineWrap(flag);
    }
  }

  /**
   * Nothing happens if the named page does not exist. The Text component takes the given color,
   * but the Author page is only told that its background changed and does not receive the color
   * argument.
   */
  @Override
  public void setBackground(java.awt.Color background, String pageID) {
    if(getEditorPage(pageID) != null) {
      if("Text".equals(pageID)) {
        getTextPage().getTextArea().getActiveComponent().setBackground(background);
      } else if("Author".equals(pageID)) {
        ((AuthorEditorPage) getEditorPage("Author")).backgroundColorChanged();
      }
    }
  }
  
  /**
   * Each page ID sets its own font, and the call is skipped when the page is absent.
   */
  @Override
  public void setFont(Font font, String pageID) {
    if("Text".equals(pageID)) {
      TextEditorPage textPage = getTextPage();
      if(textPage != null) {
        textPage.setUsedFont(font);
      }
    } else if("Author".equals(pageID)) {
      EditorPage2 authorPage = getEditorPage("Author");
      if(authorPage != null) {
        ((AuthorEditorPage)authorPage).setDefaultAuthorFont(font);
      }
    }
  }

  /**
   * Unlike the other color setters, this one updates both the Text and the Author page when they
   * exist.
   */
  @Override
  public void setSelectedTextColor(java.awt.Color color) {
    if(getTextPage() != null) {
      getTextPage().setSelectedTextColor(color);
    }
    EditorPage2 authorPage = getEditorPage("Author");
    if(authorPage != null) {
      ((AuthorEditorPage)authorPage).setEditorSelectedTextColor(color);
    }
  }

  @Override
  public void setCaretColor(java.awt.Color caretColor) {
    if(getTextPage() != null) {
      getTextPage().setCaretColor(caretColor);
    }
  }

  @Override
  public void setLineNumberForeground(java.awt.Color foreground) {
    if(getTextPage() != null) {
      getTextPage().setLineNumberForeground(foreground);
    }
  }

  @Override
  public void setUseLineNumbers(boolean visible) {
    if(getTextPage() != null) {
      getTextPage().setUseLineNumbers(visible);
    }
  }
  
  @Override
  public void setTabSize(int size) {
    if(getTextPage() != null) {
      getTextPage().setTabSize(size);
    }
  }

  @Override
  public void setUseSpacesInsteadTab(boolean useSpaces) {
    if(getTextPage() != null) {
      getTextPage().setUseSpacesInsteadTab(useSpaces);
    }
  }

  /**
   * Must be paired with endCompoundUndoableEdit on the same page; setText shows the try/finally
   * pairing.
   */
  @Override
  public void beginCompoundUndoableEdit() {
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID())) {
      ((TextEditorPage) currentPage).getTextArea().beginCompoundUndoableEdit();
    } else if("Author".equals(currentPage.getPageID())) {
      ((AuthorEditorPage)currentPage).getAuthorAccess().getDocumentController().beginCompoundEdit();
    }
  }

  @Override
  public void endCompoundUndoableEdit() {
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID())) {
      ((TextEditorPage) currentPage).getTextArea().endCompoundUndoableEdit();
    } else if("Author".equals(currentPage.getPageID())) {
      ((AuthorEditorPage)currentPage).getAuthorAccess().getDocumentController().endCompoundEdit();
    }
  }

  /**
   * Works only on the Text page; on any other page the call is ignored. The removal of the whole
   * content and the insertion are grouped in one compound edit, and the finally block closes the
   * edit even if removal throws.
   */
  @Override
  public void setText(String text) {
    if("Text".equals(getCurrentPageID())) {
      try {
        beginCompoundUndoableEdit();
        removeText(0, getPageDocument().getLength());
        insertString(0, text);
      } catch (BadLocationException e) {
        logger.error(e, e);
      } finally {
        endCompoundUndoableEdit();
      }
    }
  }

  @Override
  public void setSelectionColor(java.awt.Color selectionColor) {
    if(getTextPage() != null) {
      getTextPage().setSelectionColor(selectionColor);
    }
  }

  @Override
  public void setEnabledCopyNoSelection(boolean flag) {
    if(getTextPage() != null) {
      getTextPage().setEnabledCopyNoSelection(flag);
    }
  }
  

  /**
   * Before loading, listeners are told that a load is starting, and the finally block always
   * reports the URL and whether the load succeeded.
   */
  @Override
  public void newUntitledDocument() {
    fireEditorWillStartToLoad();
    setModifiedStatus(0);
    URL url = null;
    boolean success = false;
    try{
      // Generate an untitled document. 
      File newFile = new File(messages.getString("Untitled") 
          + ".xml");
      url = URLUtil.correct(newFile);
      setLoadedURL(url);
      setFileEverSaved(false);
      // The editor loads an empty document; any stale backup is then deleted so it is not offered
      // for the fresh document.
      setContent(new NonCloseableStringReader(""), true, true, true);
      BackupStorage backupStorage = getBackupStorage();
      if(backupStorage != null && backupStorage.hasBackup()) {
        backupStorage.deleteBackup();
      }
      
      setModifiedSincePageChanged(true);

      setEditable(true);
      success = true;
    } catch (MalformedURLException me) {
      setLoadedURL(null);
    } catch (IOException ex) {
      logger.error(ex, ex);
    } finally{
      fireEditorFinishedLoading(url, success);
    }
  }
  
  /**
   * A new document always reports 1 without asking the file watcher; otherwise the watcher checks
   * the file on disk.
   */
  @Override
  public int checkForChange() {
    return isNewDocument() ? 
            1 : 
              fileChangeWatcher.checkModified(true);
  }
  
  /**
   * The list is created lazily; duplicates are not filtered.
   */
  @Override
  public void addModificationListener(ModificationListener listener) {
    if(modificationListeners == null) {
      modificationListeners = new ArrayList<ModificationListener>();
    }
    modificationListeners.add(listener);
  }
  
  /**
   * Any type the checker does not accept as XML falls back to "text/xml", so the editor always
   * holds an XML content type.
   */
  @Override
  public void setContentType(String contentType) {
    if(ContentTypeChecker.isXMLContentType(contentType)) {
      this.contentType = contentType;
    } else {
      this.contentType = "text/xml";
    }
  }
  
  /**
   * Return the content type owned by this editor.
   * 
   * @return the content type.
   */
  @Override
  public String getContentType() {
    return contentType;
  }
  
  @Override
  public void setURLOpenerListener(UrlOpenerListener urlOpenerListener) {
    this.urlOpenerListener = urlOpenerListener;
  }

  /**
   * Only if close(false) succeeds does the editor switch to the Text page and start a new untitled
   * document; otherwise its state is left as it is.
   */
  @Override
  public void reset() {
    if(close(false)) {
      changePage("Text", false, false);
      newUntitledDocument();
    }
  }
  
  @Override
  public boolean hasFocus() {
    return getPageComponent().hasFocus();
  }

  @Override
  public void setCursor(Cursor cursor) {
    getPageComponent().setCursor(cursor);
  }
  
  /**
   * The wheel event is re-dispatched to the current page component so scrolling follows the page
   * that is shown.
   */
  @Override
  public void mouseWheelMoved(MouseWheelEvent event) {
    getPageComponent().dispatchEvent(event);
  }
  
  @Override
  public void setComponentPopupMenu(PopupMenu popupMenu) {
    getPageComponent().setComponentPopupMenu(popupMenu);
  }
  

  /**
   * A reader that is not already non-closeable is read fully into a string and wrapped, so the
   * content is buffered in memory. The system ID must parse as a URL, or a MalformedURLException,
   * which is an IOException, is thrown before any content is set. The file is marked as ever
   * saved, unlike an untitled document.
   */
  @Override
  public void setResurce(ResourceContent resourceContent) throws IOException {
    NonCloseableReader ncReader = null;
    Reader reader = resourceContent.getReader();
    if(reader instanceof NonCloseableReader) {
      ncReader =((NonCloseableReader) reader);
    } else {
      String content = IOUtil.read(reader).toString();
      ncReader = new NonCloseableStringReader(content);
    }
    setLoadedURL(new URL(resourceContent.getSystemId()));
    setContent(ncReader, true, true);
    setFileEverSaved(true);
  }

  /**
   * A new adapter is built on every call. The result is null when the Text page has no text
   * document yet or another page is current, and getText and getDocumentLength dereference it
   * directly.
   */
  @Override
  public DiffDocument getPageDocument() {
    DiffDocument document = null;
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID()) && getTextPage().getTextDocument() != null) {
      document = new TextPageDocument(getTextPage().getTextDocument());
    } else if("Author".equals(currentPage.getPageID())) {
      AuthorEditorPage authorEditorPage = (AuthorEditorPage)currentPage;
      // The Author adapter combines the viewport, the document controller and this editor's indent
      // options.
      document = new DiffDocumentAdapter(
          authorEditorPage.getViewport(), 
          (AuthorDocumentController2)authorEditorPage.getAuthorAccess().getDocumentController(), 
          IndentOptions.forEditor(this));
    }
    return document;
  }

  /**
   * The cast assumes an Author page exists; it is only meaningful in editors where hasAuthorPage
   * allowed one.
   */
  @Override
  public AuthorDocumentController getAuthorDocumentController() {
    return ((AuthorEditorPage)getAuthorEditorPage()).getAuthorAccess().getDocumentController();
  }

  @Override
  public int getDocumentLength() {
    return getPageDocument().getLength();
  }
  
  @Override
  public String getPageID(){
    return getCurrentPageID();
  }
  
  /**
   * Undo history is discarded on every page that has been initialized; pages not yet built are
   * skipped.
   */
  @Override
  public void discardAllEdits() {
    for (EditorPage2 editorPage : getEditorPages()) {
      if(editorPage.isInitialized()) {
        UndoManager undoManager = editorPage.getUndoManager();
        if(undoManager != null) {
          undoManager.discardAllEdits();
        }
      }
    }
  }
  
  /**
   * The list is created on the first registration and set back to null by removeDocumentListener
   * when it becomes empty, so pageEdited can skip notifying with a single null check.
   */
  @Override
  public void addDocumentListener(DocumentChangeListener documentListener) {
    if(this.documentListeners == null) {
      this.documentListeners = new ArrayList<DocumentChangeListener>();
    }
    this.documentListeners.add(documentListener);
  }
  
  @Override
  public void removeDocumentListener(DocumentChangeListener documentListener) {
    if(this.documentListeners != null) {
      this.documentListeners.remove(documentListener);
      if(this.documentListeners.isEmpty()) {
        this.documentListeners = null;
      }
    }
  }
  
  /**
   * After the base handling, each listener receives one offset: the end of an insertion or the
   * start of a removal. For example, inserting 5 characters at 10 reports 15, and removing at 10
   * reports 10.
   */
  @Override
  public void pageEdited(
      EditorPage2 editorPage, 
      boolean added, 
      int position, 
      int length) {
    super.pageEdited(editorPage, added, position, length);
    if(this.documentListeners != null) {
      for (DocumentChangeListener documentListener : this.documentListeners) {
        documentListener.documentChanged(added ? (position + length) : position);
      }
    }
  }

  @Override
  public UndoManager getUndoManager() {
    return getCurrentPage().getUndoManager();
  }
  
  @Override
  public EditorPage2 getAuthorEditorPage() {
    return getEditorPage("Author");
  }
  
  @Override
  public EditorPage2 getCurrentEditorPage() {
    return getCurrentPage();
  }
  
  /**
   * Set the systemID to replace the real systemID for the reported results.
   * 
   * @param reportedResultsSystemId The systemID to replace the real systemID.
   */
  @Override
  public void setReportedResultsSystemId(String reportedResultsSystemId) {
    // When set, the value replaces this document's system ID in problem results and switches the
    // source page to SystemIdSearchableText with Find all suppressed.
    this.reportedResultsSystemId = reportedResultsSystemId;
  }
  
  String getReportedResultsSystemId() {
    return reportedResultsSystemId;
  }
  
  /**
   * A non-null manager first prepares automatic validation and then enables
   * validation-as-you-type; null disables it, which also clears the shown errors.
   */
  @Override
  public void setAutomaticValidation(AutomaticValidationManager manager) {
    this.automaticValidationManager = manager;
    if(manager != null) {
      // Prepare the validation activation
      initAutomaticValidation();
    }
    // Activate/deactivate validation
    this.setUseValidationAsYouType(manager != null);
  }
  
  /**
   * The value is passed through unchanged to the base setter.
   */
  @Override
  public void setAutomaticValidationDelay(int delayMs) {
    // The number of seconds to delay the validation when the editor contents is changed.
    setValidationAsYouTypeSecondsDelay(delayMs);
  }
  
  @Override
  protected AutomaticValidationManager getAutomaticallyValidationManager() {
    return this.automaticValidationManager;
  }
  
  @Override
  public void checkForErrors() {
    // Trigger the validation immediately. Other validation processes are canceled.
    scheduleValidationTask();
  }
  
  /**
   * After the base update, the range ruler is shown only when the error list is non-empty.
   */
  @Override
  public void updateErrors(
      List<DocumentPositionedInfo> errors, 
      int errorCount, 
      int warningCount, 
      int warningOnSpaceCount) {
    super.updateErrors(
        errors, 
        errorCount, 
        warningCount, 
        warningOnSpaceCount);
    // Update the validation visual indicators.
    updateRulerVisibility(errors);
    
  }
  
  /**
   * When validation is turned off, validation highlights are cleared from a validation-capable
   * page and the range ruler is hidden.
   */
  @Override
  public void setUseValidationAsYouType(boolean use) {
    super.setUseValidationAsYouType(use);
    if(!use) {
      // Disabled. Update the UI.
      EditorPage2 currentPage = getCurrentPage();
      if(currentPage instanceof ValidationEditorPage) {
        ((ValidationEditorPage)currentPage).clearErrorsList(HighlightType.VALIDATION);
      }
      // Update visual indicators.
      updateRulerVisibility(null);
    }
  }
  
  /**
   * Update the visual indicators visibility on the current page.
   * 
   * @param positionedInfos The list with positioned info or <code>null</code>.
   */
  private void updateRulerVisibility(List<DocumentPositionedInfo> positionedInfos) {
    // Enable/disable visual indicators for validation errors and warnings
    EditorPage2 currentPage = getCurrentPage();
    // A null or empty list hides the ruler, and any entry shows it.
    if(currentPage != null) {
      currentPage.setVisibleRangeRuller(positionedInfos != null && !positionedInfos.isEmpty());
    }
  }

  /**
   * When a substitute ID is set, only entries whose system ID equals this document's are
   * rewritten, and entries for other resources keep theirs. The info objects are changed in place
   * before the base class handles them.
   */
  @Override
  protected void updateProblemResults(
      String systemId,
      List<DocumentPositionedInfo> infos,
      ProblemCategory problemType) {
    if(infos != null && reportedResultsSystemId != null) {
      String documentSystemId = getSystemId();
      for (DocumentPositionedInfo positionedInfo : infos) {
        if(documentSystemId.equals(positionedInfo.getSystemID())) {
          positionedInfo.setSystemID(reportedResultsSystemId);
        }
      }
    }
    super.updateProblemResults(systemId, infos, problemType);
  }
  
  /**
   * Check if the action is a find all action.
   * 
   * @param action The action to test.
   * 
   * @return <code>true</code> if the action is a find all action.
   */
  static boolean isFindAllAction(Action action) {
    // An action is Find all only when it is an ApplicationAction with category "Find" and tag
    // "Find_all".
    return (action instanceof ApplicationAction
        && "Find".equals(((ApplicationAction)action).getCategory())
        && "Find_all".equals(((ApplicationAction)action).getTag()));
  }
  
  /**
   * isFirstRead is computed before super.open changes the loaded location, so it reflects the
   * state before this call.
   */
  @Override
  public void open(URL url, boolean isReload) throws IOException {
    boolean isFirstRead = getEditorLocation() == null || isNewDocument();
    // A null URL is looked up with a null key, which gives whatever state the manager stores for
    // it.
    EditorStateInfo info = EditorStateManager.getInstance().getEditorState(url != null ? url.toExternalForm() : null);
    // A saved page ID reopens the document on that page. Without one, the Text page is used and
    // the load is flagged as a first read.
    if(info != null && info.getPageID() != null) {
      if(logger.isDebugEnabled()){
        logger.debug("Open: " + info.getPageID() + " - "
            + URLUtil.filterPasswords(String.valueOf(url)));
      }
      setInitialPage(new InitialPage(info.getPageID(), true));
      changePage(info.getPageID(), false, false, true, false);
    } else {
      // Open using Text page.
      setInitialPage(new InitialPage("Text", false));
      setFirstRead(true);
    }
    // The opener listener is notified only after the base open has loaded the content, and then
    // the current page's undo history is cleared.
    super.open(url, isReload);
    if(urlOpenerListener != null) {
      urlOpenerListener.urlOpened(isFirstRead);
    }
    getCurrentPage().discardAllUndoableEdits();
  }

  /**
   * Only the Text area receives the provider; the Author page is not changed.
   */
  @Override
  public void setSystemIdProvider(SystemIdProvider systemIdProvider) {
    if(getTextPage() != null) {
      getTextPage().getTextArea().setSystemIdProvider(systemIdProvider);
    }
  }

  /**
   * The action is bound on the component of the page that is current at call time, and it triggers
   * while focus is inside that component.
   */
  @Override
  public void bindKeysToEditor(
      ApplicationAction action, 
      KeyStroke keyShortcut, 
      String idAction) {
    JComponent component = getPageComponent();
    component.getActionMap().put(idAction, action);
    component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyShortcut, idAction);
  }

  /**
   * Only the Text page provides a caret; Author and other pages return null.
   */
  @Override
  public Caret getCaret() {
    Caret caret = null;
    EditorPage2 currentPage = getCurrentPage();
    if("Text".equals(currentPage.getPageID())) {
      caret = ((TextEditorPage) currentPage).getTextArea().getCaret();
    } else if("Author".equals(currentPage.getPageID())) {
    }
    return caret;
  }
  
  @Override
  public String getTextForEmptyDocument() {
    return "";
  }
  
  @Override
  protected List<ApplicationAction> createEditorActions() {
    // No special actions implemented for diff.
    
    return Collections.emptyList();
  }

  /**
   * isEditableViaAPI is forced to true only while super.isReadOnly is queried, and the finally
   * block restores the old value even if the query throws.
   */
  @Override
  public boolean isReadOnlyFile() {
    boolean saved = isEditableViaAPI;
    try {
      isEditableViaAPI = true;
      return super.isReadOnly();
    } finally {
      isEditableViaAPI = saved;
    }
  }
  
  /**
   * The source page is always created. An Author page is added only when hasAuthorPage is true and
   * the components validator accepts "Author".
   */
  @Override
  protected List<EditorPage2> createEditorPages() {
    List<EditorPage2> result = new ArrayList<EditorPage2>();
    
    ComponentsValidator componentsValidator = ComponentsValidatorProvider.getComponentsValidator();
    result.add(new SourceEditorPage(DiffXmlEditor.this, markCreatorAnyName, breakPointCreator) {
      /**
       * No extra actions are added in the diff editor.
       */
      @Override
      protected void addExtraActions() {}

      @Override
      protected void addAction(ApplicationAction action, boolean isText) {
        // Find all actions are never registered as text actions in the diff editor.
        isText = isText && !DiffXmlEditor.isFindAllAction(action);
        super.addAction(action, isText);
      }
      
      @Override
      public AbstractAction getAction(String id, String translation) {
        // While a substitute system ID is set, Find all is withheld by returning null for it.
        AbstractAction action = super.getAction(id, translation);
        if(DiffXmlEditor.this.reportedResultsSystemId != null 
            && DiffXmlEditor.isFindAllAction(action)) {
          action = null;
        }
        return action;
      }
      
      @Override
      public SearchableText createSearchable(boolean caseSensitive) {
        // With a substitute ID, results are reported under that ID while the resource name shown
        // comes from the file name of the real system ID. Otherwise the default searchable is used
        // with result reporting switched off.
        SearchableText searchable = null;
        if(DiffXmlEditor.this.reportedResultsSystemId != null) {
          searchable = new SystemIdSearchableText(getTextArea().getActiveComponent(),
              DiffXmlEditor.this.reportedResultsSystemId, caseSensitive, getParentEditor().getLargeDocumentMode()) {
            @Override
            public String getResourceName() {
              return URLUtil.extractFileName(DiffXmlEditor.this.getSystemId());
            }
          };
        } else {
          searchable = super.createSearchable(caseSensitive);
          // Reporting disabled on this viewer
          searchable.getResultsReporter().setEnabled(false);
        }
        return searchable;
      }
      
      
      /**
       * @see ro.dalvetec.exml.editor.EditorPage2#loadPage(java.net.URL, java.io.Reader, ro.dalvetec.exml.editor.PageLoadContext)
       */
      @Override
      public void loadPage(URL pageURL, Reader pageContent, PageLoadContext context) throws IOException {
        // Both page types route the three-argument load to the four-argument overload with false.
        loadPage(pageURL, pageContent, context, false);
      }
    });
    
    if(hasAuthorPage()){
      // Check if the edition Validator file is valid.
      if(componentsValidator.validateEditorPage("Author")) {
        // Author mode
        result.add(new DiffAuthorPage(this) {
          @Override
          public void loadPage(URL pageURL, Reader pageContent, PageLoadContext context) throws IOException {
            loadPage(pageURL, pageContent, context, false);
          }
        });
      }
    }
    return result;
  }

  /**
   * After the base teardown, editor state is saved unless the document is new; untitled documents
   * have no state to keep.
   */
  @Override
  protected void tearDownEditor(boolean isEditingSameDocument) {
    super.tearDownEditor(isEditingSameDocument);
    
    if (!isNewDocument()) {
      EditorHelper.saveEditorState(this, false);
    }
  }

  /**
   * Only the Text area supports this switch, so on the Author page the call is ignored.
   */
  @Override
  public void setFireCaretUpdates(boolean fireCaretUpdates) {
    if("Text".equals(getCurrentPageID())) {
      getTextPage().getTextArea().setFireCaretUpdates(fireCaretUpdates);
    }
  }

  /**
   * Each of the two callout setters takes one value from its caller and reads the other from
   * Options.
   */
  @Override
  public void enableShowingCommentCallouts(boolean enableShowingCommentCallouts) {
    applyCalloutsOptions(enableShowingCommentCallouts, 
        Options.getInstance().getIntegerProperty("diff.comment.callout.width"));
  }

  @Override
  public void setCommentCalloutWidth(int width) {
    applyCalloutsOptions(Options.getInstance().getBooleanProperty("diff.show.comment_callouts"), 
        width);
  }
  
  /**
   * Apply callouts options on Author Page.
   * 
   * @param enableShowingCommentCallouts Show callout for comments or not.
   * @param calloutWidth The callout width.
   * 
   */
  private void applyCalloutsOptions(boolean enableShowingCommentCallouts, int calloutWidth) {
    // A fresh CalloutsOptions is built on each call and applied only to an Author page. Deletion
    // and insertion callouts are off, review time and connecting lines are on, and comments follow
    // the flag with the given width.
    EditorPage2 page = getCurrentPage();
    if("Author".equals(page.getPageID())) {
      CalloutsOptions calloutsOptions = new CalloutsOptions();
      calloutsOptions.setShowDeletions(false);
      calloutsOptions.setShowInsertions(false);
      calloutsOptions.setShowReviewTime(true);
      calloutsOptions.setShowConnectingLines(true);
      calloutsOptions.setShowComments(enableShowingCommentCallouts);
      calloutsOptions.setCalloutsWidth(calloutWidth);
      ((AuthorEditorPage)page).setCalloutsOptions(calloutsOptions);
    }
  }
}
