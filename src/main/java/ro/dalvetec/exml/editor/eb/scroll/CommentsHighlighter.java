package ro.dalvetec.exml.editor.eb.scroll;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.Position;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.contentcompletion.editor.CCEditor;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.ComponentBindableDocument;
import ro.dalvetec.document.CaretAwareCompoundEdit;
import ro.dalvetec.document.DocumentUndoManager;
import ro.dalvetec.ecss.authors.AuthorColorIndex;
import ro.dalvetec.ecss.authors.AuthorRegistry;
import ro.dalvetec.ecss.changetracking.ChangeColorPO;
import ro.dalvetec.ecss.component.ui.panels.preview.comments.CommentDialogs;
import ro.dalvetec.ecss.component.ui.panels.preview.comments.CommentWindow;
import ro.dalvetec.exml.editor.LayerHighlightPainter;
import ro.dalvetec.exml.editor.comment.CommentChange;
import ro.dalvetec.exml.editor.comment.CommentHost;
import ro.dalvetec.exml.editor.comment.CommentThread;
import ro.dalvetec.exml.editor.comment.ThreadAnchor;
import ro.dalvetec.exml.editor.comment.Comment;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.SolidLayerPainter;
import ro.dalvetec.ui.MessageTooltip;
import ro.dalvetec.ui.ranges.HighlightRange;
import ro.dalvetec.ui.ranges.RangeHighlightPainterProvider;
import ro.dalvetec.ui.ranges.RangeRulerRenderer;
import ro.dalvetec.ui.ranges.RangeType;

/**
 * Markup comment ranges in Markdown.
 */
class CommentsHighlighter implements CommentHost {
  /**
   * Logger for logging.
   */
  private static final Logger logger= LoggerFactory.getLogger(CommentsHighlighter.class.getName());
  
  /** Translator. */
  private static final Translator translator= I18nManager.getTranslator();

  /**
   * Highlighter layer key.
   */
  private static final String HIGHLIGHT_KEY= "md.comments.highlight";

  /** The Markdown editor page. */
  private final MarkdownEditorPage host;

  /** Keeper of author color. */
  private AuthorColorIndex commentsModel= createModel(new ArrayList<>());

  /** {@code true} if renderers are installed once. */
  private boolean rulersInstalled;
  
  /**
   * Creates a host for plugging a comment dialog to the Markdown editor.
   * @param page The main page of the Markdown editor the dialog is hosted in.
   */
  CommentsHighlighter(MarkdownEditorPage page) {
    host= page;
  }

  @Override
  public int getSelectionStart() {
    return host.getTextEditor().getSelectionStart();
  }

  @Override
  public int getSelectionEnd() {
    return host.getTextEditor().getSelectionEnd();
  }

  @Override
  public String getText() {
    return host.getTextEditor().getText();
  }
  
  @Override
  public ThreadAnchor getThreadAt(int offset) {
    CommentPosition commentPosition = null;
    try {
      // A document Position follows later edits, so the anchor offset moves with the text. On a
      // bad offset null is returned.
      commentPosition = new CommentPosition(host.getDocument().createPosition(offset));
    } catch (BadLocationException e) {
      logger.warn(String.valueOf(e), e);
    }
    return commentPosition;
  }
  
  @Override
  public void showThreads(List<CommentThread> comments) {
    CCEditor component= host.getTextEditor();
    installRenderers(component);
    // The author model is rebuilt from these threads before any color lookup, so color indexes
    // reflect only the authors present here.
    commentsModel= createModel(comments);
    Document document= host.getDocument();
    // A thread whose offsets fail is logged and skipped. The remaining threads are still shown.
    List<HighlightRange> ranges= new ArrayList<>(comments.size());
    for(CommentThread comment : comments) {
      try {
        DocumentPositionedInfo info= new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_INFO, comment.toPlainText());
        info.setHTMLMessage(comment.toHtml());
        ranges.add(new HighlightRange(info,
               new MessageTooltip(comment.toPlainText()),
               document.createPosition(comment.getStart()),
               document.createPosition(comment.getEnd()),
               comment.getRoot().getAuthor()));
      } catch(BadLocationException ex) {
        logger.warn(String.valueOf(ex), ex);
      }
    }
    component.updateAdditionalRangeList(ranges, RangeType.COMMENT, true);
    host.scheduleRefresh();
  }

  /** Makes a once effort to add extra renderers to the editor. */
  private void installRenderers(CCEditor component) {
    // The flag is set first, so renderers are installed at most once per instance, however often
    // showThreads runs.
    if(!rulersInstalled) {
      rulersInstalled= true;
      component.setRangeRulerRenderer(RangeType.COMMENT, new RangeRulerRenderer<HighlightRange>() {
        @Override
        public boolean isHidden(HighlightRange info) {
          return false;
        }

        @Override
        public Color getColor(HighlightRange info) {
          // Ruler marks use the author's highlight color at full opacity.
          return getRulerColor(info.getAuthor());
        }

        @Override
        public String getName() {
          return translator.getString("Comments");
        }
      });
      component.setRangeHighlightPainterProvider(RangeType.COMMENT, new RangeHighlightPainterProvider<HighlightRange>() {
        @Override
        public Highlighter.HighlightPainter getPainter(HighlightRange info) {
          return new LayerHighlightPainter(getHighlightColor(info.getAuthor()), SolidLayerPainter.HighlightLayer.CUSTOM_HIGHLIGHT_LAYER);
        }

        @Override
        public String getKey() {
          return HIGHLIGHT_KEY;
        }

        @Override
        public boolean isExclusive() {
          return false;
        }
      });
    }
  }
  
  @Override
  public String askForComment(String author) {
    return CommentDialogs.getInstance()
        .showCommentDialog(CommentWindow.Action.ADD, "", author, false);
  }
  
  @Override
  public boolean isEnabled() {
    ComponentBindableDocument document= host.getDocument();
    // Comments can be edited only when a document exists and is editable.
    return document != null && document.isEditable();
  }

  @Override
  public String askForReply(CommentThread thread) {
    return CommentActions.askForReply(thread);
  }
  
  @Override
  public void markModified() {
    host.getParentEditor().setModifiedStatus(1);
  }
  
  @Override
  public void postEdit(CommentChange change) {
    CCEditor component= host.getTextEditor();
    int caret= component.getCaretPosition();
    int dotWithMark= component.getSelectionStart();
    int markWithDot= component.getSelectionEnd();
    // The selection is passed only when it is non-empty. Otherwise null is passed.
    int[] markDot= dotWithMark < markWithDot ? new int[] {dotWithMark, markWithDot} : null;
    // The same caret and selection are recorded before and after. end() closes the compound so it
    // is added as one finished entry.
    CaretAwareCompoundEdit edit= new CaretAwareCompoundEdit(caret, markDot, caret, markDot);
    edit.addEdit(new SyncUndoableEdit(change));
    edit.end();
    DocumentUndoManager undoManager= component.getUndoManager();
    undoManager.prepareEdit();
    undoManager.undoableEditHappened(new UndoableEditEvent(host.getDocument(), edit));
  }

  /**
   * Looks up the color for highlighted comments.
   * @param author The author.
   * @return color according to user preferences.
   */
  Color getHighlightColor(String author) {
    // Gray with alpha 40 is used when no ChangeColorPO option is stored.
    Color color= new Color(0x808080);
    int alpha= 40;
    Object option= Options.getInstance().getObjectProperty("change.track.comment.color.info");
    if(option instanceof ChangeColorPO) {
      ChangeColorPO po= (ChangeColorPO)option;
      alpha= po.getAlphaForBgColor();
      if(po.isAutoColor()) {
        color= assignAutoColor(author, color);
      }
      else {
        color= new Color(po.getCustomColor());
      }
    }
    
    // Alpha comes from the option, e.g. 40 gives about 16% opacity (40/255).
    return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
  }
  
  /**
   * Looks up the color for the ruler associated with the given author.
   * @param author The author name.
   * @return color that correpsonds to the author or a default color.
   */
  Color getRulerColor(String author) {
    Color color= getHighlightColor(author);
    // Same RGB as the highlight, with alpha forced to 255.
    return new Color(color.getRed(), color.getGreen(), color.getBlue(), 255);
  }
  
  /**
   * Looks up the color for the current author.
   * @param author The author name.
   * @param color A default color.
   * @return Custom color if defined, default otherwise
   */
  private Color assignAutoColor(String author, Color color) {
    Color chosenColor= color;
    int[] colorsForAuthors= Options.getInstance().getIntArrayProperty("colors.for.automatic.assignement");
    // Without configured author colors the default color is kept.
    if (colorsForAuthors != null && colorsForAuthors.length > 0) {
      // The count is set before every lookup, so the index is taken over the current list length.
      commentsModel.setColorCount(colorsForAuthors.length);
      chosenColor= new Color( colorsForAuthors[commentsModel.getColorIndex(author)] );
    }
    return chosenColor;
  }


  /**
   * Builds an object which transforms an author name into an index in a repetitive color list.
   * @param comments comment data from all the threads in the editor to search distinct author names.
   * @return object that keeps mapping of existing authors.
   */
  static AuthorColorIndex createModel(List<CommentThread> comments) {
    AuthorRegistry authorModel= new AuthorRegistry();
    for (CommentThread thread : comments) {
      for (Comment comment : thread.getComments()) {
        String author= comment.getAuthor();
        String received= comment.getTimestamp();
        // Entries without an author or a date are skipped and take no part in color assignment.
        if (author == null || author.isEmpty() || received == null || received.isEmpty()) {
          continue;
        }
        authorModel.add(author, received);
      }
    }
    // The current author name is read through the supplier whenever it is called, not captured
    // here.
    return new AuthorColorIndex(()-> Options.getInstance().getStringProperty("change.tracking.author"), authorModel);
  }
  
  /** Description of text position which is managed as character offset inside the document. */
  private static class CommentPosition implements ThreadAnchor {
    /** Holder of offset only. */
    private final Position position;

    /**
     * Creates a position based on a local document position.
     * @param position The document position.
     */
    CommentPosition(Position position) {
      this.position= position;
    }

    @Override
    public int getOffset() {
      // Reflects edits made since the anchor was created.
      return position.getOffset();
    }
  }
}
