/*
 * Keeps a Markdown source editor in step with a dockable HTML preview and a comment review panel.
 * Each document edit restarts a delay timer. When it fires with the preview shown and a refresh
 * pending, comments are formatted into the source, the text is rendered through the preview
 * helper, and the problems found are posted after their positions are mapped back to the editor
 * text. Editor scroll and caret moves push mapped offsets to the preview, and the
 * EditorScrollTarget callbacks apply preview positions back to the editor. The scrollSyncing and
 * caretSyncing flags, cleared later on the event queue or by the scroll timer, stop each side from
 * echoing the other.
 */
package ro.dalvetec.exml.editor.eb.scroll;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoableEditSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.contentcompletion.editor.CCEditor;
import ro.dalvetec.contentcompletion.editor.CCTextComponent;
import ro.dalvetec.contentcompletion.editor.KeyFilter;
import ro.dalvetec.contentcompletion.editor.KeyHandler;
import ro.dalvetec.contentcompletion.editor.SyntaxCCEditor;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.document.ComponentBindableDocument;
import ro.dalvetec.document.DocumentChangeListener;
import ro.dalvetec.document.DocumentUndoUtil;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.exml.SAIDEAccess;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.EditorLayout;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.ProblemCategory;
import ro.dalvetec.exml.editor.LoadOptions;
import ro.dalvetec.exml.editor.ErrorHighlight;
import ro.dalvetec.exml.editor.PageHost;
import ro.dalvetec.exml.editor.DockableViewer;
import ro.dalvetec.exml.editor.markdown.CaretAnchor;
import ro.dalvetec.exml.editor.markdown.LineContext;
import ro.dalvetec.exml.editor.markdown.MarkdownIndent;
import ro.dalvetec.exml.editor.comment.CommentConverter;
import ro.dalvetec.exml.editor.comment.CommentConverter.CommentExtraction;
import ro.dalvetec.exml.editor.comment.CommentConverter.FormattedComments;
import ro.dalvetec.exml.editor.comment.CommentManager;
import ro.dalvetec.exml.editor.comment.CommentManager.CommentSnapshot;
import ro.dalvetec.exml.editor.comment.CommentThread;
import ro.dalvetec.exml.editor.comment.CommentUndoEdit;
import ro.dalvetec.exml.editor.comment.Comment;
import ro.dalvetec.exml.editor.comment.PositionMapper;
import ro.dalvetec.exml.editor.markdown2.MarkdownFormats;
import ro.dalvetec.exml.editor.markdown.scroll.toolbar.MarkdownToolbarHelper;
import ro.dalvetec.exml.editor.util.DelayTimer;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;
import ro.dalvetec.ui.EdtRunner;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.application.action.ActionItem2;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.ui.toolbar.ToolBarBuilder;
import ro.dalvetec.ui.marks.MarkerManager;
import ro.dalvetec.ui.marks.MarkerSet;

/**
 * "Markdown" editor page.
 * <p>
 * Contains a text editor for the Markdown source and a dockable preview
 * (with editor&rarr;preview synchronized scrolling and caret) and, when the
 * review component is available, a dockable {@link ReviewPanel}.
 */
public class MarkdownEditorPage extends ro.dalvetec.exml.editor.validate.ValidatingTextPage implements EditorScrollTarget {

  private static final Logger logger = LoggerFactory.getLogger(MarkdownEditorPage.class.getName());
  
  /**
   * The markdown source preview.
   */
  private PreviewHelper sourceHelper;
  
  /**
   * Shows or hides the preview.
   */
  private ApplicationAction previewAction;
  
  /**
   * Actions that export the Markdown source with the available exporters.
   */
  private java.util.List<ApplicationAction> sourceActions;

  /**
   * The copy action of the editor.
   */
  private ApplicationAction copyAction;
  
  /**
   * The select all action of the editor.
   */
  private ApplicationAction selectAllAction;
  
  /**
   * Delays the preview rendering after document changes. 
   */
  private final DelayTimer changeTimer = new DelayTimer();
  
  /**
   * {@code true} while the document is being changed.
   */
  private boolean documentChanging = false;
  
  /**
   * {@code true} if the preview must be rendered again.
   */
  private boolean refreshPending = false;
  
  /**
   * {@code true} if a page is being loaded.
   */ 
  private boolean loading = false; 
  
  
  /**
   * {@code true} while a synchronization is in progress; editor scroll events are not sent to the preview.
   */
  private boolean scrollSyncing = false;
  
  /**
   * {@code true} while the caret is set from the preview; editor caret events are not sent back.
   */
  private boolean caretSyncing = false;
  
	/** Anti-loop timer for scroll/caret synchronization */
	private final DelayTimer scrollTimer = new DelayTimer(100);	

	/** Highlights the comments of the source, also given to the comment manager. */
	private final CommentsHighlighter commentsHighlighter = new CommentsHighlighter(this);
	
	/** The manager of Markdown comments */
	private final CommentManager commentManager = new CommentManager(commentsHighlighter);
  
	/** Context menu actions. */
	private JMenuItem addCommentItem, addReplyItem, removeCommentItem, editCommentItem, manageReviewsItem;
	
	/** Separator added before the comment actions */
	private Component reviewSeparator;
	
	/** The docked panel displaying the comment threads. */
	private ReviewPanel reviewPanel;
	
	/** Maps positions between the source and the text rendered in the preview. */
	private PositionMapper problemHandler;

	/** Maps positions between the source and the text given by the last created reader. */
	private volatile PositionMapper renderedProblemHandler;

	/**
	 * Created lazily by getToolbarHelper, so the toolbar container and the pluggable comment and
	 * review menus share one helper instance.
	 */
	private MarkdownToolbarHelper toolbarHelper = null;
	
  /**
   * Create the page.
   * 
   * @param p         The parent editor.
   * @param setContwithMarkers The markers manager.
   * @param mgr       The marker manager.
   */
  public MarkdownEditorPage(EditorBase p, MarkerSet setContwithMarkers, MarkerManager mgr) {
    // All listeners below are registered during construction, so the timers and flags are wired
    // before the first loadPage call.
    super(p, setContwithMarkers, mgr);
    
    // Render when the change timer fires
    changeTimer.addActionListener(new ActionListener() {
      // Rendering happens only when the preview is visible and an edit is pending. If the preview
      // is hidden, refreshPending stays true, which keeps the scroll and caret listeners muted
      // until togglePreview or a later tick renders. The finally block clears the flag even when
      // rendering throws.
      public void actionPerformed(ActionEvent e) {
        if (isPreviewShown() && refreshPending) {
          try {
            renderAndValidate();
          } finally {
            refreshPending = false;
          }
        }
      }
    });
    
    // Add scroll synchronization handling timer
    scrollTimer.addActionListener(new ActionListener() {
    	// Fires after the delay given to this timer's constructor. It releases both sync flags and
    	// then pushes the editor caret to the preview. loadPage relies on this: it raises both
    	// flags and restarts this timer in its finally block.
    	public void actionPerformed(ActionEvent e) {
    		caretSyncing = false;
    		scrollSyncing = false;
    		syncCaretNeeded();
    	}
    });
    
    // documentChanging brackets each document change, so the caret listener in createCCEditor can
    // ignore caret moves caused by the edit itself.
    addDocumentChangeListener(new DocumentChangeListener() {
      @Override
      public void changeStarted(DocumentEvent e) {
        documentChanging = true;
      }
      @Override
      public void changeFinished(DocumentEvent e) {
        documentChanging = false;
      }
    });
    // Insertions and removals are funnelled into changedUpdate, so every kind of edit schedules a
    // render the same way.
    addDocumentListener(new DocumentListener() {
      public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
      }
      public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
      }
      public synchronized void changedUpdate(DocumentEvent e) {
        // ignore changes made while loading
        if (!MarkdownEditorPage.this.loading) {
          // Stopping and then starting restarts the delay. A burst of keystrokes therefore yields
          // one render after the last keystroke, not one render per key.
          changeTimer.stop();
          refreshPending = true;
          changeTimer.start();
        }
      }
    });
    
    // Update the preview action name when the page becomes visible
    addHierarchyListener(new HierarchyListener() {
      // Only the SHOWING_CHANGED bit matters. The rename runs on a later event-queue turn, not
      // inside the hierarchy notification.
      public void hierarchyChanged(HierarchyEvent evt) {
        if ((evt.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
          if (isShowing()) {
            UiUtil.invokeLater(new Runnable() {
              public void run() {
                updatePreviewActionName();
              }
            });
          }
        }
      }
    });
  }
  
  /**
   * @return {@code true} if the preview view is shown.
   */
  boolean isPreviewShown() {
  	// Returns false when the application instance does not implement SAIDEAccess, so in that case
  	// the preview counts as hidden and timed renders are skipped.
  	Application app = Application.getInstance();
		return (app instanceof SAIDEAccess) && ((SAIDEAccess) app).isDockableViewShown("Markdown_Preview");
  }
  
  /**
   * Labels the action for its next use: Hide_preview while the dock is visible, Show_preview
   * otherwise. This does nothing before initActions creates the action.
   */
  private void updatePreviewActionName() {
    if (previewAction != null) {
      if (isPreviewShown()) {
        previewAction.setName(messages.getString("Hide_preview"));
      } else {
        previewAction.setName(messages.getString("Show_preview"));
      }
    }
  }
  
  private void togglePreview(boolean force) {
    // isPreviewShown returning true implies the instance is a SAIDEAccess, so the cast in this
    // branch holds.
    if (isPreviewShown()) {
			((SAIDEAccess) Application.getInstance()).hideDockableView("Markdown_Preview");
    } else {
    	ensureSourceHelper();
      // With force, the text is rendered before the dock opens, so the preview shows current
      // content. Clearing refreshPending re-enables the scroll and caret listeners, which ignore
      // events while a refresh is pending.
      if (force) {
        renderAndValidate();
        // The preview now holds the current text, so scroll and caret events reach it again.
        refreshPending = false;
      }
			Application.getInstance().showDockableView("Markdown_Preview", false);
    }
    updatePreviewActionName();
  }
  
  /**
   * Refresh the previewed HTML
   */
  public void refreshPreview() {
  	// In restricted mode no preview helper is created and nothing is rendered. loadPage also
  	// reaches this method after every load.
  	if (!ComponentsValidatorProvider.isRestricted()) {
  		ensureSourceHelper();
  		renderAndValidate();
  		updatePreviewActionName();
  	}
  }
  
  /**
   * Render and display any errors.
   */
  private void renderAndValidate() {
  	// Comments live outside the editor text, so they are formatted back in before rendering. The
  	// mapper from formatComments is stored in problemHandler, or null when there are no comments,
  	// in which case offsets pass through unchanged. It is stored before reportProblems, which uses
  	// it to remap problems and, through syncCaretNeeded, the caret.
  	String source = getTextEditor().getText();
  	PositionMapper mapper = null;
  	if (commentManager.hasComments()) {
  		FormattedComments formatted = commentManager.formatComments(source);
  		source = formatted.getText();
  		mapper = formatted.getMapping();
  	}
  	this.problemHandler = mapper;
  	reportProblems(source);
  }

  /**
   * Report errors in problems panel.
   * 
   * @param code The source to render
   */
  private void reportProblems(String code) {
  	// Creates the preview helper on demand, so problems are reported even when the preview dock
  	// was never opened.
  	ensureSourceHelper();

  	String filePath = getSystemId();
  	
    List<DocumentPositionedInfo> result = new ArrayList<DocumentPositionedInfo>();
    if (sourceHelper != null) {
    	try {
    		// loadDocument fills result with the problems found while rendering. Any Throwable,
    		// Errors included, becomes a single error entry with its message and the page's system
    		// ID, so a failed render still shows up in the problems view.
    		sourceHelper.loadDocument(getParentEditor().getEditorLocation(), code, result);
    	} catch (Throwable conversionError) {
    		if (logger.isDebugEnabled()) {
    			logger.debug(conversionError, conversionError);
    		}
    		// A conversion error occurred: 
    		result.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, conversionError.getMessage(), filePath));
    	}
    	// Handle the remapping the ranges
    	for (DocumentPositionedInfo problem : result) {
    		// Each problem is tagged with this page's system ID. When comments were formatted in,
    		// its range is moved from the rendered text back to the editor text.
    		problem.setSystemID(filePath);
    		if (problemHandler != null) {
    			problemHandler.remapPosition(problem);
    		}
    	}
      // An empty result is sent as null rather than as an empty list, under the title Errors
      // followed by the file name.
      Application.getInstance().updateProblemResults(
          messages.getString("Errors") + " - " + URLUtil.extractFileName(filePath), result.isEmpty() ? null : result, ProblemCategory.VALIDATION);
    
    	// Make sure the caret is synced and scroll remapped
    	if (!caretSyncing) {
    		// Skipped while the caret is being set from the preview, so a render triggered then
    		// does not send that same caret back.
    		syncCaretNeeded();
    	}
    }
  }

	@Override
	public boolean isToolbarAvailable(String id) {
		// Adds the Markdown toolbar to whatever the base page offers.
		return "Markdown".equals(id) || super.isToolbarAvailable(id);
	}
  
  @Override
  protected void initPageComponents(PageHost layoutMgr) {
    super.initPageComponents(layoutMgr);
    // The blink rate is captured once. Focus loss sets it to 0 and focus gain restores the
    // captured value. A captured value of -1 disables the restore, and neither listener acts
    // before the preview helper exists.
    final int blinkRate = getTextEditor().getCaret().getBlinkRate();
    getTextEditor().addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        if (blinkRate != -1 
            && sourceHelper != null) {
          Caret crt = getTextEditor().getCaret();
          crt.setBlinkRate(blinkRate);
          crt.setVisible(true);
          // Tells the preview whether the editor owns focus, in step with the caret visibility set
          // just above.
          sourceHelper.setEditorFocused(true);
        }
      }
      public void focusLost(FocusEvent e) {
        if (sourceHelper != null) {
          getTextEditor().getCaret().setBlinkRate(0);
          sourceHelper.setEditorFocused(false);
        }
      }
    });
  }
  
  /**
   * Content completion listener instance.
   * 
   * @return The content completion listener.
   */
  @Override
  protected CompletionListener createCompletionListener() {
    return new MarkdownCompletionListener();
  }
  
  @Override
  protected boolean hasCompletionSupport() {
    // Content completion is disabled for this page; the editor returned by createCCEditor also
    // answers false to hasCCSupport.
    return false;
  }
  
  @Override
  protected void setDefaultOptions() {
    super.setDefaultOptions();
    // Markdown paragraphs are single long lines, so soft wrapping is on by default.
    getTextEditor().setLineWrap(true);
  }
  
  @Override
  protected void initActions() {
    super.initActions();
    // Each click toggles with a forced render, so opening the preview never waits for the change
    // timer.
    previewAction = new ApplicationAction(messages, "Show_preview", "Markdown") {
      protected void exe(ActionEvent actionEvent) {
        togglePreview(true);
      }
    };
    addAction(previewAction);
    
   // One action is created per registered exporter, in the iteration order of
   // ConfigStore.exporters. The same list feeds the context menu and getPluggableMenuActions.
   Iterator exporters = ConfigStore.exporters.values().iterator();
   sourceActions = new ArrayList<ApplicationAction>();
   while (exporters.hasNext()) {
   	  ExporterBase exporter = (ExporterBase) exporters.next();
   	  ApplicationAction action = new ApplicationAction(messages, exporter.getNameKey(), "Source") {
   	  	protected void exe(ActionEvent actionEvent) {
   	  		String markdown = getTextEditor().getText();
   	  		
   	  		try {
						// The current editor text is converted, passing the editor location as an
						// external URL string, or null for an untitled editor. The result opens in
						// a new editor in Author mode.
						String newContent = exporter.convert(markdown, getParentEditor().getEditorLocation() != null ? getParentEditor().getEditorLocation().toExternalForm() : null, false, false);
						// Create new editor
						BaseEditor newEditor = (BaseEditor)Application.getInstance().newEditor(exporter.getExtension(), exporter.getContentType(), newContent, "Author");
						// newEditor may return null; in that case nothing more is done.
						if(newEditor != null) {
							// Mark the new editor as modified
							newEditor.setModifiedStatus(1);
						}
					} catch (ErrorListException e) {
						// Render error
						Application.getInstance().showErrorMessage(e.getErrorList().get(0).getMessage(), commonMessages.getString("Error"), e);
 	  }
   	  }
   	  };
   	  addAction(action);
   	  sourceActions.add(action);
   }
  }

  @Override
  protected ro.dalvetec.exml.editor.pagetext.TextPageContextMenu createContextMenu() {
    // The separator just added is the last child, and is captured so that updateContextMenuItems
    // can hide it along with the comment items when comments are disabled.
    ro.dalvetec.exml.editor.pagetext.TextPageContextMenu toolbar = super.createContextMenu();
    toolbar.addSeparator();
    
    reviewSeparator = toolbar.getComponent(toolbar.getComponentCount() - 1);
    addCommentItem = toolbar.add(new ActionItem2(messages.getString("Add_Comment") + "...", Icons.getIcon("/images/AddComment16.png"), "Add_Comment") {
      protected void exe(ActionEvent actionEvent) {
        addComment();
      }
    });
    
    addReplyItem = toolbar.add(new ActionItem2(messages.getString("Add_reply") + "...", Icons.getIcon("/images/ReplyComment16.png"), "Add_reply") {
      protected void exe(ActionEvent actionEvent) {
        // addReplyAt creates the reply at the caret, and the review panel then selects it if that
        // panel was already created.
        openCommentEditor(commentManager.addReplyAt(getTextEditor().getCaretPosition()));
      }
    });
    // The reply, edit and remove items start hidden. updateContextMenuItems shows them only when
    // the caret is inside a comment thread.
    addReplyItem.setVisible(false);
    
    editCommentItem = toolbar.add(new ActionItem2(messages.getString("Edit_Comment") + "...", Icons.getIcon("/images/CommentChange16.png"), "Edit_Comment") {
      protected void exe(ActionEvent actionEvent) {
      	// The thread's root comment is passed through CommentActions.addReply, and the comment
      	// returned is selected in the review panel.
      	CommentThread thread = commentManager.getThreadAt(getTextEditor().getCaretPosition());
      	if (thread != null) {
      		openCommentEditor(CommentActions.addReply(commentManager, thread.getRoot()));
      	}
      }
    });
    editCommentItem.setVisible(false);
    
    removeCommentItem = toolbar.add(new ActionItem2(messages.getString("Review_remove_comment"), Icons.getIcon("/images/RemoveComment16.png"), "Review_remove_comment") {
      protected void exe(ActionEvent actionEvent) {
        // Removes the comments at the caret; this item is enabled only while comment tracking is
        // available.
        commentManager.removeCommentsAt(getTextEditor().getCaretPosition());
      }
    });
    removeCommentItem.setVisible(false);
    
    manageReviewsItem = toolbar.add(createManageReviewsAction());
    
    toolbar.addSeparator();
    // The preview toggle and the export actions follow a second separator. The label is refreshed
    // so that it matches the dock state when the menu is built.
    toolbar.add(previewAction);
    updatePreviewActionName();
    for (ApplicationAction action : sourceActions) {
      toolbar.add(action);
    }
    return toolbar;
  }
  
  @Override
  protected CCEditor createCCEditor() {
    // The editor subclass routes Enter through CommentEnterKeyHandler, takes indentation from the
    // comment manager first, reports no completion support and converts HTML clipboard content to
    // Markdown.
    SyntaxCCEditor editor = new SyntaxCCEditor(ccDocument, ccOptions, false, true,
        new ro.dalvetec.exml.editor.validate.TextValidator()) {
      
      /* (non-Javadoc)
       * @see ro.dalvetec.contentcompletion.editor.SyntaxCCEditor#createKeyHandler(ro.dalvetec.contentcompletion.editor.CCTextComponent)
       */
      @Override
      protected KeyHandler createKeyHandler(CCTextComponent textComp) {
      	return new CommentEnterKeyHandler(textComp);
      }
      
      /* (non-Javadoc)
       * @see ro.dalvetec.contentcompletion.editor.SyntaxCCEditor#getIndentPrefix(ro.dalvetec.document.SyntaxDocumentBase, int, byte)
       */
      @Override
      protected String getIndentPrefix(SyntaxDocumentBase syntaxDocumentBase, int pos, byte newLineChars) {
      	// The comment manager gives a prefix when pos lies in a comment context. A null result
      	// falls back to MarkdownIndent's prefix for the given new-line style.
      	String preffixIndent = commentManager.getIndentPrefix(pos);
      	if (preffixIndent == null) {
      		preffixIndent = MarkdownIndent.getPrefix(newLineChars);
      	}
      	return preffixIndent;
      }
      
      /* (non-Javadoc)
       * @see ro.dalvetec.contentcompletion.editor.CCEditor.CCEditorProvider#hasCCSupport()
       */
      @Override
      public boolean hasCCSupport() {
      	return false;
      }

      /**
       * HTML on the clipboard is pasted as Markdown.
       */
      @Override
      public void paste() {
      	// Conversion is tried only when the clipboard offers allHtmlFlavor. Unsupported flavors,
      	// I/O failures and an unavailable clipboard are logged at debug level and fall back to the
      	// normal paste, as does a read-only editor.
      	String markdown = null;
      	try {
      		java.awt.datatransfer.Transferable contents = getToolkit().getSystemClipboard().getContents(null);
      		if (contents != null && contents.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.allHtmlFlavor)) {
      			markdown = ro.dalvetec.exml.editor.markdown2.HtmlToMarkdownConverter.htmlToMarkdown(
      					(String) contents.getTransferData(java.awt.datatransfer.DataFlavor.allHtmlFlavor));
      		}
      	} catch (java.awt.datatransfer.UnsupportedFlavorException | IOException | IllegalStateException e) {
      		logger.debug(e.getMessage(), e);
      	}
      	if (markdown != null && isEditable()) {
      		// The converted Markdown replaces the selection, just as a normal paste would.
      		replaceSelection(markdown);
      	} else {
      		super.paste();
      	}
      }
    };
    
    // Only the Delete key code is accepted by this filter.
    editor.setKeyFilter(new KeyFilter() {
      @Override
      public boolean accepts(byte key) {
        return key == KeyEvent.VK_DELETE;
      }
    });
    
    // Editor scrolling is forwarded to the preview unless a sync from the preview caused it, or a
    // render is pending and the preview still holds older text.
    editor.addScrollListener(new AdjustmentListener() {
      public synchronized void adjustmentValueChanged(AdjustmentEvent e) {
        if (!scrollSyncing && !refreshPending) {
          syncPreviewScroll();
        }
      }
    }, true);
    // Listen for caret updates
    editor.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				// Caret moves caused by edits or by a sync from the preview are ignored. Moves
				// made while a refresh is pending are not lost: the render's reportProblems calls
				// syncCaretNeeded.
				if (!documentChanging && !caretSyncing) {
					if (!refreshPending) {
						try {
							// scrollSyncing is raised so that the editor scroll caused by this
							// caret move does not also trigger syncPreviewScroll. It is cleared
							// two event-queue turns later, so scroll events queued by this move
							// still see it set.
							scrollSyncing = true;
							syncCaretFromEvent(e, true);
						} finally {
							UiUtil.invokeLater(new Runnable() {
								public void run() {
									UiUtil.invokeLater(new Runnable() {
										public void run() {
											scrollSyncing = false;
										}
									});
								};
							});
						}
					}
				}
			}
		});
    return editor;
  }
  
    
  /**
   * Update caret and scroll
   * @param e Event
   */
  private void syncCaretFromEvent(CaretEvent e, boolean syncScroll) {
  	// The anchors hold the dot first and, for a selection, the mark second, each converted to a
  	// preview offset. Example: with dot 40 and mark 10, both anchors are sent, and the view offset
  	// is taken from the line at 10. With syncScroll false, markdownSelectionStart stays -1.
  	java.util.List<CaretAnchor> anchors = new ArrayList<CaretAnchor>(2);
  	int position = e.getDot();
  	anchors.add(mapCaretAnchor(new LineContext(position, getSourceDocument())));
  	int mark = e.getMark();
  	if (mark != position) {
  		anchors.add(mapCaretAnchor(new LineContext(mark, getSourceDocument())));
  	}
  	int markdownSelectionStart = -1;
  	if (syncScroll) {
  		markdownSelectionStart = EditorViewUtil.getLineViewOffset(Math.min(position, mark), (ro.dalvetec.contentcompletion.editor.CCTextArea) getTextEditor().getActiveComponent());
  	}
  	if(sourceHelper != null) {
  		sourceHelper.refreshAndSync(anchors, markdownSelectionStart);
  	}
  }
  
  
  /**
   * Scroll the preview page
   */
  private void syncPreviewScroll() {	  
  	// Send the scroll position and make transformations
  	int line = EditorViewUtil.findNonEmptyLine((ro.dalvetec.contentcompletion.editor.CCTextArea) getTextEditor().getActiveComponent(), getSourceDocument());
  	
  	// -1 means no line was found, and nothing is sent to the preview.
  	if(line != -1 && sourceHelper != null) {
  		// Pass the logical offset to the preview
  		sourceHelper.scrollToLine(toPreviewOffset(line));
  	}
  }

  /**
   * Source to preview. -1 passes through, as does any offset when the last render had no comments:
   * with a null mapper, 25 stays 25.
   */
  private int toPreviewOffset(int position) {
  	PositionMapper mapper = problemHandler;
  	if (mapper != null && position != -1) {
  		return mapper.toFilteredOffset(position);
  	}
  	return position;
  }

  /**
   * Preview to source, the inverse of toPreviewOffset, using the same problemHandler from the last
   * render.
   */
  private int toSourceOffset(int position) {
  	PositionMapper mapper = problemHandler;
  	if (mapper != null && position != -1) {
  		return mapper.toOriginalOffset(position);
  	}
  	return position;
  }
    
  /**
   * Transform the offset in the corresponding offset from the preview.
   * @param ca the caret anchor
   */
  private CaretAnchor mapCaretAnchor(CaretAnchor ca) {
  	// Right now we have the offset from the source editor.
  	// We need the offset from the preview
  	int offset = ca.getOffset();
  	// The anchor is changed in place, and the same object is returned for chaining.
  	offset = toPreviewOffset(offset);
  	ca.setOffset(offset);
  	return ca;
  }
  
  
  //---------------------------------------------------------------------
  //  Overwrite editor operations
  //---------------------------------------------------------------------
  @Override
  public void editorWasClosed() {
    // The preview helper is disposed before the base page closes; a page whose preview was never
    // created skips this.
    if(sourceHelper != null) {
      sourceHelper.dispose();
    }
    super.editorWasClosed();
  }

  @Override
  public String detectDocumentType(Reader reader) {
    // Markdown pages report no document type, whatever the reader holds.
    return null;
  }

  @Override
  public ErrorHighlight[] getErrorHighlights() {
    return null;
  }

	@Override
	public ToolBarBuilder getToolbarComponentsContainer(String id, List<String[]> pluginToolbarComps) {
		// Markdown toolbars are built with the lazily created toolbar helper.
		return getToolbarComponentsContainer(id, pluginToolbarComps, getToolbarHelper(), "Markdown");
	}

  private MarkdownToolbarHelper getToolbarHelper() {
  	if (toolbarHelper == null) {
  		toolbarHelper = new MarkdownToolbarHelper(getParentEditor(), this);
  	}
  	return toolbarHelper;
  }
  
  private void ensureSourceHelper() {
  	// Created once and reused. getTopicFormat reads the dita-format query parameter. An MDITA
  	// format gives LWDITA and any other Markdown format gives DITA; isMdita is checked first, so
  	// it wins when both tests match. A missing editor, missing parameters or another value give
  	// null.
  	if (sourceHelper == null) {
  		sourceHelper = new PreviewHelper(getParentEditor(), MarkdownEditorPage.this) {
    		@Override
    		protected TopicFormat getTopicFormat(){
    			TopicFormat retVal = null;
    			if(MarkdownEditorPage.this.parentEditor != null) {
    				Map queryParams = MarkdownEditorPage.this.parentEditor.getCustomOxygenQueryParams();
    				if(queryParams != null) {
    					String format = (String)queryParams.get("dita-format");
    					if(MarkdownFormats.isMdita(format)) {
    						retVal = TopicFormat.LWDITA;
    					}else if(MarkdownFormats.isMarkdownOrMdita(format)) {
    						retVal = TopicFormat.DITA;
    					}
    				}
    			}
    			return retVal;
    		}
    	};
  	}
  }
  
  
  //---------------------------------------------------------------------
  //  Dockable components
  //---------------------------------------------------------------------
  @Override
  protected DockableViewer[] createAdditionalDockableViewer() {
  	// Restricted mode offers no dockable views. Otherwise the preview adapter is always included,
  	// and the review viewer is added when the Review component validates.
  	if (ComponentsValidatorProvider.isRestricted()) {
  		return null;
  	}
  	
  	ensureSourceHelper();
  	
    PanelAdapter panelAdaptor = new PanelAdapter(sourceHelper);
    if (isReviewAvailable()) {
      return new DockableViewer[] {panelAdaptor, createReviewViewer()};
    }
    
    return new DockableViewer[] {panelAdaptor};
  }
  
  
  @Override
  protected JComponent createExtraPanel(EditorLayout layoutMgr) {
    // No extra panel is used; the preview and review views are dockable instead.
    return null;
  }
  
  @Override
  public void loadPage(URL url, Reader reader, LoadOptions loadOptions)
      throws IOException {
    // The scroll timer is stopped and both sync flags are raised, so replacing the text and the
    // first render send nothing in either direction. loading keeps the document listener from
    // scheduling a second render. Even if loading throws, the finally block restarts the scroll
    // timer, whose tick clears the flags and syncs the caret.
    try {
      scrollTimer.stop();
      caretSyncing = true;
      scrollSyncing = true;
      loading = true;
      super.loadPage(url, reader, loadOptions);
      // Renders directly rather than through changeTimer, so the preview matches the new file as
      // soon as loading ends.
      refreshPreview();
    } finally {
      loading = false;
      scrollTimer.start();
    }
  }
  
  /**
   * Perspective has been updated.
   * 
   * @param modeID The perspective ID.
   */
  @Override
  public void perspectiveChanged(int modeID) {
  }
  
  /**
   * Update the background of the Markdown preview.
   *  
   * @param bg     the new background
   */
  public void setPreviewBackground(Color bg) {
    // Before the preview helper exists, the color is not stored anywhere.
    if (sourceHelper != null) {
      sourceHelper.setPreviewBackground(bg);
    }
  }

  
  //---------------------------------------------------------------------
  //  Toolbar
  //---------------------------------------------------------------------  
  @Override
  public List getPluggableMenuActions() {
    // Add to the contextual menu the export actions
    List pluggableMenuActions = super.getPluggableMenuActions();
    // Export actions are inserted at indices 0 to n-1, so they keep their own order at the head of
    // the inherited list. The comment and review menus are appended at the end, and the review
    // menu is added only with comments enabled.
    for (int i = 0; i < sourceActions.size(); i++) {
			// Keep before the dedicated review actions
			pluggableMenuActions.add(i, sourceActions.get(i));
		}

    if (CommentManager.isCommentsEnabled()) {
    	pluggableMenuActions.add(getToolbarHelper().getCommentMenuAction());
    	if (isReviewAvailable()) {
    		pluggableMenuActions.add(getToolbarHelper().getReviewMenuAction());
    	}
    }

    return pluggableMenuActions;
  }
  
  @Override
  protected ApplicationAction createCopyAction() {
    // The base action is kept for getCopyAction, while a CopyAction is returned in its
    // place.
    copyAction = super.createCopyAction();
    // The base action stays reachable through getCopyAction, while the page registers a CopyAction
    // built around this page. createSelectAllAction below follows the same pattern.
    return new CopyAction(this);
  }

  @Override
  protected ApplicationAction createSelectAllAction() {
    selectAllAction = super.createSelectAllAction();
    return new SelectAllAction(this);
  }

  
  //---------------------------------------------------------------------
  //  Getters & setters
  //---------------------------------------------------------------------  
  public PreviewHelper getSourceHelper() {
  	// Make sure the helper is initialized
  	ensureSourceHelper();
    // Creates the helper on first access, so callers never receive null.
    return sourceHelper;
  }

  /**
   * Getter for the copy action of the editor.
   * 
   * @return The copy action of the editor.
   */
  ApplicationAction getCopyAction() {
    return copyAction;
  }

  /**
   * Getter for the select all action of the editor.
   * 
   * @return The select all action of the editor.
   */
  ApplicationAction getSelectAllAction() {
    return selectAllAction;
  }

	@Override
	protected String getGenericHelpPageID() {
		return "markdown-editor";
	}

	@Override
	public void setZoomLevel(int zoomPercent) {
		// The zoom is applied to each TagModel held in the helper's editors map. Before the helper
		// exists the call has no effect.
		if (sourceHelper != null) {
			for (TagModel tagModel : sourceHelper.editors.values()) {
				tagModel.setZoom(zoomPercent);
			}
		}
	}

  public boolean isDitaFormat() {
  	// True only for MDITA formats. Unlike getTopicFormat, other Markdown DITA formats give false
  	// here.
  	boolean isDitaFormat = false;
  	if(parentEditor != null) {
  		Map queryParams = parentEditor.getCustomOxygenQueryParams();
  		if(queryParams != null) {
  			String format = (String)queryParams.get("dita-format");
  			isDitaFormat = MarkdownFormats.isMdita(format);
  		}
  	}
  	return isDitaFormat;
  }
  
  @Override
  public void syncScrollInEditor(int position) {
  	// Position is in preview mapping.
  	final JTextComponent textComp = getTextEditor().getActiveComponent();
  	if (textComp instanceof ro.dalvetec.contentcompletion.editor.CCTextArea) {
  		final ro.dalvetec.contentcompletion.editor.CCTextArea scrollPane = (ro.dalvetec.contentcompletion.editor.CCTextArea) textComp;
  		// The incoming position is in preview coordinates. It is mapped back to a source offset
  		// and then to a scroll-bar value, and -1 or a value at or above the maximum is ignored.
  		position = CaretLineUtil.getScrollValue(toSourceOffset(position), scrollPane, getSourceDocument());
  		final JScrollBar scrollBar = scrollPane.getScrollBar(true);
  		if (position != -1 && position < scrollBar.getMaximum()) {
  			try {
  				scrollSyncing = true;
  				// scrollSyncing stays set until a later event-queue turn, so the adjustment event
  				// produced by setValue is not sent back to the preview.
  				scrollBar.setValue(position);
  			} finally {
  				EdtRunner.invokeLater(new Runnable() {
						public void run() {
	  				scrollSyncing = false;
						}
					});
  			}
  		}
  	}
  }
  
  @Override
  public void syncCaretInEditor(List<CaretAnchor> caretAnchor, int srcLinesCount) {
		// Caret anchor position was set on the preview. Update for the editor
		for (CaretAnchor ca : caretAnchor) {
			// Each anchor is moved from preview to source coordinates in place, before any of them
			// is located in the document.
			int offset = toSourceOffset(ca.getOffset());
			ca.setOffset(offset);
		}
  	
		int startCaretPos = -1;
		
		if (!caretAnchor.isEmpty()) {
  		// Only the first anchor decides whether anything happens. If it cannot be located (-1),
  		// the caret and scroll stay as they are.
  		startCaretPos = CaretPositioner.findCaretOffset(caretAnchor.get(0), getSourceDocument());
  	}
  	if(startCaretPos != -1) {
  		// Both flags go up so that the caret and scroll listeners do not echo this change back to
  		// the preview.
  		caretSyncing = true;
  		scrollSyncing = true;
  		try {
  			int endCaretPos = -1;
  			if (caretAnchor.size() > 1) {
  				endCaretPos = CaretPositioner.findCaretOffset(caretAnchor.get(1), getSourceDocument());
  			}
  			// A second anchor that can be located makes a selection from the first position to the
  			// second; otherwise only the caret moves.
  			if(endCaretPos > -1) {
  				// Apply the selection
  				getTextEditor().setSelectionStart(startCaretPos);
  				getTextEditor().setSelectionEnd(endCaretPos);
  			}else {
  				getTextEditor().setCaretPosition(startCaretPos);
  			}
  			JTextComponent activeComp = getTextEditor().getActiveComponent();
  			if(activeComp != null && activeComp instanceof ro.dalvetec.contentcompletion.editor.CCTextArea) {
  				ro.dalvetec.contentcompletion.editor.CCTextArea scrollPane = (ro.dalvetec.contentcompletion.editor.CCTextArea) activeComp;
  				// The scroll value comes from the source line count and the caret or selection
  				// positions; -1 leaves the scroll bar untouched.
  				int scrollPos = CaretLineUtil.getCaretScrollValue(srcLinesCount, startCaretPos, endCaretPos, scrollPane);
  				if (scrollPos != -1) {
  					scrollPane.getScrollBar(true).setValue(scrollPos);
  				}
  				UiUtil.refresh(scrollPane);
  			}
  		} finally {
  			// The flags are released on a later event-queue turn, after the caret and scroll
  			// events from the changes above have been queued.
  			EdtRunner.invokeLater(new Runnable() {
					public void run() {
  			caretSyncing = false;
  			scrollSyncing = false;
  	}
				});
  		}
  	}
  }
  @Override
  public void syncScrollInEditorByPercentage(float percentage) {
  	final JTextComponent textComp = getTextEditor().getActiveComponent();
  	if (textComp instanceof ro.dalvetec.contentcompletion.editor.CCTextArea) {
  		final ro.dalvetec.contentcompletion.editor.CCTextArea scrollPane = (ro.dalvetec.contentcompletion.editor.CCTextArea) textComp;
  		// The scroll bar is moved by a percentage of its range, without any offset mapping.
  		CaretLineUtil.scrollToPercentage(percentage, scrollPane.getScrollBar(true));
  	}
  }
  
  
  @Override
	public void syncCaretNeeded() {
			// Checks whether the caret's top edge lies strictly inside the visible rectangle.
			// Example: visible y 100 with height 300; a caret at y 250 is inside and one at y 100
			// is not. If modelToView fails or returns null, the caret counts as visible.
			java.awt.Rectangle visibleRect = getTextEditor().getActiveComponent().getVisibleRect();
  		int caretPosition = getTextEditor().getActiveComponent().getCaretPosition();
  		boolean inVisibleRect = true;
  		try {
  			java.awt.Rectangle modelToView = getTextEditor().getActiveComponent().modelToView(caretPosition);
  			if(modelToView != null) {
  				inVisibleRect = modelToView.y > visibleRect.y && modelToView.y < visibleRect.y + visibleRect.height;
  			}
  		} catch (BadLocationException e) {
  			if (logger.isDebugEnabled()) {
  				logger.debug(e, e);
  			}
  		}
  		
  		// A synthetic CaretEvent reads dot and mark live from the active component's caret, so a
  		// real caret move and this call take the same path. The scroll offset is sent only while
  		// the caret is visible.
  		syncCaretFromEvent(new CaretEvent(getTextEditor().getActiveComponent()) {
  			@Override
  			public int getMark() {
  				return MarkdownEditorPage.this.getTextEditor().getActiveComponent().getCaret().getMark();
  			}
  			@Override
  			public int getDot() {
  				return MarkdownEditorPage.this.getTextEditor().getActiveComponent().getCaret().getDot();
  			}
  			}, inVisibleRect);
  		
  		// When the caret is off screen, the preview follows the editor's scroll position instead
  		// of the caret line.
  		if(!inVisibleRect) {
  			// If it is off the visible rectangle calibrate the preview too.
  			syncPreviewScroll();
  		}
	}
  
  @Override
  public void syncScrollWithoutBackmappingNeeded() {
  	if(sourceHelper != null) {
  		final ro.dalvetec.contentcompletion.editor.CCTextArea textComp = (ro.dalvetec.contentcompletion.editor.CCTextArea) getTextEditor().getActiveComponent();
  		// The raw scroll-bar position is sent without any offset mapping. This assumes the active
  		// component is a CCTextArea.
  		int scrollPosition = CaretLineUtil.getScrollPosition(textComp.getScrollBar(true));
  		sourceHelper.scrollTo(scrollPosition);
  	}
  }
  
  @Override
  public void setCaretVisibleStateInEditor(boolean visible, int blinkRate) {
  	// A blink rate of -1 keeps the caret's current rate and changes only its visibility.
  	if (blinkRate != -1) {
  		getTextEditor().getCaret().setBlinkRate(blinkRate);
  	}
  	getTextEditor().getCaret().setVisible(visible);
  }
  
  @Override
  public CaretAnchor getCaretMDAnchorWithMultipleLinesContent(int caretOffset, int linesSize) {
    // caretOffset is in preview coordinates. It is mapped to source, wrapped with linesSize in a
    // LineContext, and mapped back to preview coordinates by mapCaretAnchor. Without comments, 30
    // goes in and 30 comes out.
    return mapCaretAnchor(new LineContext(toSourceOffset(caretOffset), linesSize, getSourceDocument()));
    
  }


	@Override
	protected void initStatusHandler() {
		// Markdown pages use their own status handler, which is built around this page.
		statusHandler = new MarkdownStatusHandler(this);
	}
	
	@Override
	public void progressChanged(int progress, boolean isString) {
		// Progress goes to the base page first and then to the preview helper, if one exists.
		super.progressChanged(progress, isString);
		if (sourceHelper != null) {
			sourceHelper.progressChanged(progress, isString);
		}
	}
	
	@Override
	public void progressDone() {
		// Completion likewise reaches the base page first, then the preview helper.
		super.progressDone();
		if (sourceHelper != null) {
			sourceHelper.progressDone();
		}
	}

	@Override
	protected void updateContextMenuItems(int  caret, int docLen) {
		// Visibility follows whether comments are enabled and whether the caret is in a thread,
		// while enablement also needs tracking. Adding a comment needs a non-empty selection: a
		// selection from 5 to 5 leaves the item disabled.
		boolean commentsEnabled = CommentManager.isCommentsEnabled();
		
		if (reviewSeparator != null) {
			reviewSeparator.setVisible(commentsEnabled);
		}

		boolean trackingAvailable = commentManager.isTrackingAvailable();
		if (addCommentItem != null) {
			addCommentItem.setVisible(commentsEnabled);
			addCommentItem.setEnabled(trackingAvailable && getTextEditor().getSelectionStart() != getTextEditor().getSelectionEnd());
		}

		// The thread is looked up only with comments enabled, so the reply, edit and remove items
		// stay hidden when comments are off.
		CommentThread commentThread = commentsEnabled? commentManager.getThreadAt(getTextEditor().getCaretPosition()) : null;
		boolean commentAction = commentThread != null;
		if (addReplyItem != null) {
			addReplyItem.setVisible(commentAction);
			addReplyItem.setEnabled(commentThread != null && commentManager.canReply(commentThread));
		}

		if (removeCommentItem != null) {
			removeCommentItem.setVisible(commentAction);
			removeCommentItem.setEnabled(trackingAvailable);
		}

		if (editCommentItem != null) {
			editCommentItem.setVisible(commentAction);
			if (commentThread != null) {
				// The label key comes from CommentActions for the thread's root; the ellipsis is
				// added only when that key is Edit_Comment.
				String editMessageKey = CommentActions.getCommentActionKey(commentManager, commentThread.getRoot());
				editCommentItem.setText(messages.getString(editMessageKey)
						+ ("Edit_Comment".equals(editMessageKey)? "..." : ""));
			}
		}

		if (manageReviewsItem != null) {
			manageReviewsItem.setVisible(commentsEnabled && isReviewAvailable());
		}
		// The base items are updated after the comment items.
		super.updateContextMenuItems(caret, docLen);
	}
	

	@Override
	protected void readContent(Reader reader, LoadOptions loadOptions, boolean needsXMLDeclaration) throws IOException, BadLocationException {
		// Loading becomes undoable as a comment swap. The removal of the old comments is posted
		// before they are cleared, and the insertion of the new ones after reading. Empty
		// snapshots, or a document with no undo support, post nothing.
		CommentSnapshot prevSnap = commentManager.getSnapshot();
		UndoableEditSupport undoSupport = DocumentUndoUtil.getUndoSupport(getSourceDocument());
		if (undoSupport != null && !prevSnap.isEmpty()) {
			undoSupport.postEdit(CommentUndoEdit.removal(commentManager, prevSnap));
		}
		commentManager.clearComments();
		readWithComments(reader, loadOptions, needsXMLDeclaration);
		CommentSnapshot newSnap = commentManager.getSnapshot();
		if (undoSupport != null && !newSnap.isEmpty()) {
			undoSupport.postEdit(CommentUndoEdit.insertion(commentManager, newSnap));
		}
	}

	/**
	 * Standard read comments if enabled
	 */
	private void readWithComments(Reader reader, LoadOptions loadOptions, boolean needsXMLDeclaration) throws IOException, BadLocationException {
		// Large files, or pages with comments disabled, read straight from the reader. Otherwise
		// the whole text is read into memory, and any comments found are extracted. The stripped
		// text is loaded, and only then are the comment ranges handed to the manager.
		if (loadOptions.fileSizeType != PageHost.LARGE_FILE_SIZE && CommentManager.isCommentsEnabled()) {
			String contents = IOUtil.read(reader).toString();
			if (CommentConverter.containsOxyCommentStart(contents)) {
				CommentExtraction extraction = CommentConverter.extractComments(contents);
				super.readContent(new StringReader(extraction.getText()), loadOptions, needsXMLDeclaration);
				commentManager.addComments(extraction.getRanges());
			} else {
				super.readContent(new StringReader(contents), loadOptions, needsXMLDeclaration);
			}
		} else {
			super.readContent(reader, loadOptions, needsXMLDeclaration);
		}
	}

	@Override
	public NonCloseableReader createReader(boolean applyChanges) {
		// With comments present, the text is read and formatted inside doc.render. The one-element
		// array carries the result out of the lambda. The mapping is kept for handleProblem. If
		// formatting fails or there are no comments, the mapping is cleared and the base reader is
		// returned.
		if (commentManager.hasComments()) {
			ComponentBindableDocument doc = getSourceDocument();
			
			// Read the document text while it is rendered
			FormattedComments[] results = new FormattedComments[1];
			doc.render(() -> {
				try {
					FormattedComments formatted = commentManager.formatComments(doc.getText(0, doc.getLength()));
					results[0] = formatted;
				} catch (BadLocationException blex) {
					logger.error(String.valueOf(blex), blex);
				}
			});

			if (results[0] != null) {
				renderedProblemHandler = results[0].getMapping();
				return new NonCloseableStringReader(results[0].getText());
			}
		}
		renderedProblemHandler = null;
		return super.createReader(applyChanges);
	}
	
	/**
	 * Remaps the position of a problem found in the text given by the last created reader.
	 * @param problem The problem to remap
	 */
	public void handleProblem(DocumentPositionedInfo problem) {
		// Uses the mapping of the last reader created, which is separate from problemHandler, the
		// mapping of the last preview render.
		PositionMapper mapper = renderedProblemHandler;
		if (mapper != null) {
			mapper.remapPosition(problem);
		}
	}

	/**
	 * Schedules a refresh of the preview.
	 */
	void scheduleRefresh() {
		// Follows the same restart-and-mark path as the document listener, and is likewise ignored
		// while a page is loading.
		if (!loading) {
			changeTimer.stop();
			refreshPending = true;
			changeTimer.start();
		}
	}

	
	//---------------------------------------------------------------------
  // Review support
  //---------------------------------------------------------------------
	@Override
	public boolean isReviewAvailable() {
		// Review is offered only when the Review component validates; the dockable viewer and the
		// manage reviews item both depend on this.
		return ComponentsValidatorProvider.getInstance().validateComponent("Review");
	}

	public ActionItem2 createManageReviewsAction() {
		return new ActionItem2(messages.getString("Manage_reviews"), Icons.getIcon("/images/ManageReviews16.png"), "Manage_reviews") {
			protected void exe(ActionEvent actionEvent) {
				showReviewView();
			}
		};
	}

	/**
	 * Activate the review viewer.
	 */
	@Override
	public void showReviewView() {
		// Does nothing unless review is available. The second argument to showDockableView here is
		// true, while togglePreview passes false.
		if (isReviewAvailable()) {
			Application.getInstance().showDockableView("Review", true);
		}
	}
	
	/**
	 * @return The dockable viewer for the review panel.
	 */
	private DockableViewer createReviewViewer() {
  	return new DockableViewer() {
			@Override
			public int getViewId() {
				return 11;
			}
			
			@Override
			public void init() {
				// The panel is created lazily on first use, and its active state follows the
				// dock's visibility.
				getReviewPanel();
			}
			
			@Override
			public void visibilityChanged(boolean visible) {
				getReviewPanel().setActive(visible);
			}
			
			@Override
			public JComponent getViewComponent() {
				return getReviewPanel();
			}
			
			@Override
			public void focusView() {
				getReviewPanel().getList().requestFocusInWindow();
			}
		};
	}

	/**
	 * Shows the given comment in the review panel, if the panel was created.
	 * @param comment The comment to edit.
	 */
	void openCommentEditor(Comment comment) {
		// Nothing is selected if the review panel was never created; the comment still exists in
		// the manager.
		if (reviewPanel != null) {
			reviewPanel.selectComment(comment, false);
		}
	}

	ReviewPanel getReviewPanel() {
		if (reviewPanel == null) {
			// Created on first request with the shared comment manager and highlighter, and reused
			// for every later call.
			reviewPanel = new ReviewPanel(this, commentManager, commentsHighlighter);
		}
		return reviewPanel;
	}
	
	public CommentManager getCommentManager() {
		return commentManager;
	}
	
	@Override
	public void addComment() {
		// The comment is created over the current selection, then selected in the review panel if
		// that panel exists.
		openCommentEditor(commentManager.addCommentAtSelection());
	}

	@Override
	public boolean isCommentingAvailable() {
		// Commenting is offered only while the comment manager can track positions; the add and
		// remove menu items use the same test.
		return commentManager.isTrackingAvailable();
	}
}
