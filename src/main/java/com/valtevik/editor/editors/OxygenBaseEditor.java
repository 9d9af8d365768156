/*
 * Base text editor of the plugin, built on a projection viewer. createPartControl installs the
 * subclass's viewer configuration, the folding support and a key hook that forwards each typed key
 * to preVerifyEvent. It then attaches one document listener that passes changes on to the
 * inhibitable listeners and marks a lazily built syntax document stale. The syntax document is a
 * copy of the text whose own inserts and removes are written back to the text, which is how edits
 * made on it reach the editor. Other members give the caret in document offsets, compound undo
 * groups, status line messages, line comment toggling and overridable defaults.
 */
package com.valtevik.editor.editors;

import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;

import com.valtevik.editor.EditorAction;
import com.valtevik.editor.document.InhibitableDocumentListener;
import com.valtevik.editor.editors.fold.FoldProjectionUpdater;
import com.valtevik.editor.editors.xml.AbstractMultiPageXMLEditor;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.basic.util.concurrent.TimeoutSemaphore;
import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.document.SyntaxDocumentProvider;
import ro.dalvetec.document.fold.DefaultFoldVerifier;
import ro.dalvetec.document.fold.FoldVerifier;
import ro.dalvetec.exml.editor.BlockCommentInfo;
import ro.dalvetec.exml.editor.EditorStatus;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Base text editor of the plugin: a projection (folding) source viewer with the plugin's editor
 * configuration, auto-edit hook, inhibitable document listeners, a syntax document kept in step
 * with the text, status, compound edits and the page-aware actions.
 */
public abstract class OxygenBaseEditor extends AbstractTextEditor implements IOxygenBaseEditor {

  /**
   * Translation support.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * Indentation folding mode.
   */
  public static final int FOLD_MODE_INDENT = 2;

  /**
   * All the actions created by the editor.
   */
  protected final List<IAction> allActions = new ArrayList<IAction>();

  /**
   * The clipboard, created with the controls.
   */
  protected Clipboard clipboard;

  /**
   * The multi-page editor holding this one, may be <code>null</code>.
   */
  private AbstractMultiPageXMLEditor multiPageHost;

  /**
   * The viewer configuration.
   */
  private EditorConfiguration configuration;

  /**
   * Keeps the folds.
   */
  private FoldProjectionUpdater projectionUpdater;

  /**
   * Listeners told about document changes unless inhibited.
   */
  private final List<InhibitableDocumentListener> inhibitableListeners =
      new CopyOnWriteArrayList<InhibitableDocumentListener>();

  /**
   * The syntax document, rebuilt from the text when it changed.
   */
  private SyntaxDocumentBase syntaxDocument;

  /**
   * <code>true</code> when the syntax document no longer matches the text.
   */
  private boolean syntaxDocumentStale = true;

  /**
   * The last status.
   */
  private EditorStatus status = new EditorStatus();

  /**
   * Held by long operations (pretty print, schema association, validation).
   */
  private final TimeoutSemaphore operationSemaphore = new TimeoutSemaphore();

  /**
   * Dispatches the document changes to the inhibitable listeners.
   */
  private final IDocumentListener dispatcher = new IDocumentListener() {
    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {
      // The listener's final documentAboutToBeChanged checks its own inhibited flag, so no check
      // is needed here.
      for (InhibitableDocumentListener l : inhibitableListeners) {
        l.documentAboutToBeChanged(event);
      }
    }

    @Override
    public void documentChanged(DocumentEvent event) {
      // Marked stale on every change, muted or not, so the next getSyntaxDocument rebuilds the
      // copy from the new text.
      syntaxDocumentStale = true;
      for (InhibitableDocumentListener l : inhibitableListeners) {
        // documentChanged has no guard in the listener itself, so the inhibited flag is checked
        // here. The copy-on-write list lets listeners add or remove themselves during dispatch
        // without disturbing this loop.
        if (!l.isInhibited()) {
          l.documentChanged(event);
        }
      }
    }
  };

  /**
   * The document the dispatcher listens to.
   */
  private IDocument listenedDocument;

  /**
   * Gives the syntax document.
   */
  private final SyntaxDocumentProvider syntaxDocumentProvider = new SyntaxDocumentProvider() {
    @Override
    public SyntaxDocumentBase getSyntaxDocument() {
      // Delegates on every call, so callers holding the provider always get the current, possibly
      // rebuilt, syntax document.
      return OxygenBaseEditor.this.getSyntaxDocument();
    }
  };

  /**
   * Constructor.
   */
  public OxygenBaseEditor() {
    super();
  }

  @Override
  public OxygenBaseEditor getOxygenBaseEditor() {
    return this;
  }

  /**
   * @return The edited document, <code>null</code> before an input is set.
   */
  public IDocument getDocument() {
    // Null while no document provider is set, or when the provider has no document for the input.
    IDocument doc = null;
    if (getDocumentProvider() != null) {
      doc = getDocumentProvider().getDocument(getEditorInput());
    }
    return doc;
  }

  /**
   * @return The caret offset in the document.
   */
  public int getCaretPosition() {
    ISourceViewer viewer = getSourceViewer();
    int offset = viewer.getTextWidget().getCaretOffset();
    // With folds collapsed the widget shows fewer characters than the document, so the widget
    // offset is mapped back. For example, if 200 characters are folded above the caret, a widget
    // offset of 50 is document offset 250.
    if (viewer instanceof ITextViewerExtension5) {
      offset = ((ITextViewerExtension5) viewer).widgetOffset2ModelOffset(offset);
    }
    return offset;
  }

  /**
   * Moves the caret.
   *
   * @param offset The new document offset of the caret.
   */
  public void setCaretPosition(int offset) {
    // Selecting an empty range at the offset moves the caret there and scrolls it into view.
    selectAndReveal(offset, 0);
  }

  /**
   * Asks the editor support to show the completion proposals, after the pending text change.
   */
  public void startCC() {
    ISourceViewer viewer = getSourceViewer();
    if (viewer != null && configuration != null) {
      // Deferred to the UI queue so the proposals are computed after the key being processed has
      // reached the document. The viewer is checked again because the editor can be closed in the
      // meantime.
      viewer.getTextWidget().getDisplay().asyncExec(() -> {
        if (getSourceViewer() != null) {
          configuration.getSupport().autoActivate(getSourceViewer(), getCaretPosition());
        }
      });
    }
  }

  /**
   * @return The multi-page editor holding this one, may be <code>null</code>.
   */
  public AbstractMultiPageXMLEditor getMultiPageHost() {
    return multiPageHost;
  }

  /**
   * @param multiPageHost The multi-page editor holding this one.
   */
  public void setMultiPageHost(AbstractMultiPageXMLEditor multiPageHost) {
    this.multiPageHost = multiPageHost;
  }

  /**
   * @return The line delimiter of the document.
   */
  public String getDefaultLineDelimiter() {
    IDocument doc = getDocument();
    // Without a document, the platform line separator is used.
    return doc != null ? TextUtilities.getDefaultLineDelimiter(doc) : System.lineSeparator();
  }

  /**
   * @return Gives the syntax document of the editor.
   */
  public SyntaxDocumentProvider getSyntaxDocumentProvider() {
    return syntaxDocumentProvider;
  }

  /**
   * @return The provider used by the completion to read the document.
   */
  public SyntaxDocumentProvider getDocumentAdaptorProvider() {
    return syntaxDocumentProvider;
  }

  /**
   * @return The document, as seen by the fold support.
   */
  public IDocument getDocumentAdaptor() {
    // By default this is the document itself; createFoldVerifyer reads the folds from it.
    return getDocument();
  }

  /**
   * @return The syntax document holding the current text.
   */
  private SyntaxDocumentBase getSyntaxDocument() {
    // Rebuilt when missing or stale. After a write-through edit it stays valid, because
    // writeThrough clears the stale flag that the text change has just set.
    if (syntaxDocument == null || syntaxDocumentStale) {
      // Edits made on the syntax document (by the completion, the indenter...) go to the text.
      SyntaxDocumentBase doc = new ContentDocument(null, false, false) {
        @Override
        public void insertString(int offs, String str, javax.swing.text.AttributeSet a)
            throws javax.swing.text.BadLocationException {
          super.insertString(offs, str, a);
          // The edit is written to the text after the copy holds it, so both keep the same
          // content.
          writeThrough(offs, 0, str);
        }

        @Override
        public void remove(int offs, int len) throws javax.swing.text.BadLocationException {
          super.remove(offs, len);
          writeThrough(offs, len, "");
        }
      };
      IDocument text = getDocument();
      if (text != null) {
        // The mirroring flag stops the initial fill from writing the whole text back into the
        // text.
        mirroring = true;
        try {
          doc.insertString(0, text.get(), null);
        } catch (javax.swing.text.BadLocationException e) {
          // Cannot happen at offset 0.
        } finally {
          mirroring = false;
        }
      }
      // Marked fresh here; any later change of the text marks it stale again through the
      // dispatcher.
      syntaxDocument = doc;
      syntaxDocumentStale = false;
    }
    return syntaxDocument;
  }

  /**
   * <code>true</code> while the syntax document is filled from the text.
   */
  private boolean mirroring;

  /**
   * Applies a change of the syntax document to the text.
   */
  private void writeThrough(int offset, int length, String text) {
    IDocument doc = getDocument();
    // Edits made during the initial fill, or when there is no document, are not written back.
    if (!mirroring && doc != null) {
      try {
        // This replace triggers the dispatcher, which marks the syntax document stale. Resetting
        // the flag right after keeps the copy that already holds the edit instead of rebuilding it
        // on the next request.
        doc.replace(offset, length, text);
        // The syntax document already holds the change.
        syntaxDocumentStale = false;
      } catch (BadLocationException e) {
        // If the text rejects the offsets the two documents may differ, so the copy is rebuilt
        // from the text on the next request.
        syntaxDocumentStale = true;
      }
    }
  }

  /**
   * @return The location of the edited resource, <code>null</code> when unknown.
   */
  public URL getEditorLocation() {
    IEditorInput input = getEditorInput();
    URL url = null;
    try {
      if (input instanceof IPathEditorInput) {
        // A path input becomes a file URL; other inputs use the location of their workspace file,
        // if they adapt to one.
        url = ((IPathEditorInput) input).getPath().toFile().toURI().toURL();
      } else if (input != null) {
        IFile file = input.getAdapter(IFile.class);
        if (file != null && file.getLocationURI() != null) {
          url = file.getLocationURI().toURL();
        }
      }
    } catch (MalformedURLException | IllegalArgumentException e) {
      // A location that cannot be turned into a URL gives null instead of an exception.
      url = null;
    }
    return url;
  }

  /**
   * @return The system ID of the edited resource.
   */
  public String getSystemId() {
    URL url = getEditorLocation();
    // Null when the location is unknown.
    return url != null ? url.toExternalForm() : null;
  }

  /**
   * @return The edited workspace file, <code>null</code> for a file outside the workspace.
   */
  public IFile getEditedIFile() {
    IEditorInput input = getEditorInput();
    // Null for inputs that do not adapt to a workspace file.
    return input != null ? input.getAdapter(IFile.class) : null;
  }

  /**
   * @return The id of the editor.
   */
  public String getEditorID() {
    return getSite() != null ? getSite().getId() : null;
  }

  /**
   * @return The content type of the edited text.
   */
  public String getContentType() {
    return "text/plain";
  }

  /**
   * @return A reader over the current text.
   */
  public Reader createReader() {
    IDocument doc = getDocument();
    // Reads a snapshot of the text taken now, so later edits are not seen; with no document the
    // reader is empty.
    return new StringReader(doc != null ? doc.get() : "");
  }

  /**
   * @return A reader over the current text that can be read again.
   */
  public NonCloseableReader createNonCloseableReader() {
    IDocument doc = getDocument();
    return new NonCloseableStringReader(doc != null ? doc.get() : "");
  }

  @Override
  public void createPartControl(Composite parent) {
    // The configuration must be set before super.createPartControl, which builds the viewer with
    // it; a null configuration leaves the default in place.
    configuration = createConfiguration();
    if (configuration != null) {
      setSourceViewerConfiguration(configuration);
    }
    super.createPartControl(parent);
    // Created with the controls because it needs the display; dispose releases it.
    clipboard = new Clipboard(parent.getDisplay());

    ISourceViewer viewer = getSourceViewer();
    if (viewer instanceof ProjectionViewer) {
      ProjectionViewer pv = (ProjectionViewer) viewer;
      // The folding support is installed first, then the subclass's updater, if there is one, is
      // attached with an indent verifier, and finally TOGGLE turns projection on.
      ProjectionSupport projectionSupport = new ProjectionSupport(pv, getAnnotationAccess(), getSharedColors());
      projectionSupport.install();
      projectionUpdater = createProjectionUpdater();
      if (projectionUpdater != null) {
        projectionUpdater.install(this, pv, createFoldVerifyer(FOLD_MODE_INDENT));
      }
      pv.doOperation(ProjectionViewer.TOGGLE);
    }
    // Hooks every key typed in the widget to preVerifyEvent, before the widget applies it.
    viewer.getTextWidget().addVerifyKeyListener(new VerifyKeyListener() {
      @Override
      public void verifyKey(VerifyEvent event) {
        preVerifyEvent(event);
      }
    });
    // Also called from doSetInput. attachDispatcher does nothing when the document is unchanged,
    // so the second call never adds a second listener.
    attachDispatcher();
  }

  @Override
  protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
    IOverviewRuler overview = null;
    // No overview ruler is passed, and the false argument turns off the annotation overview.
    return new ProjectionViewer(parent, ruler, overview, false, styles);
  }

  /**
   * @return The annotation access used to draw the fold markers.
   */
  private org.eclipse.jface.text.source.IAnnotationAccess getAnnotationAccess() {
    return new org.eclipse.jface.text.source.IAnnotationAccess() {
      @Override
      public Object getType(org.eclipse.jface.text.source.Annotation annotation) {
        return annotation.getType();
      }

      @Override
      public boolean isMultiLine(org.eclipse.jface.text.source.Annotation annotation) {
        // Every annotation is treated as multi-line, and non-persistent ones as temporary.
        return true;
      }

      @Override
      public boolean isTemporary(org.eclipse.jface.text.source.Annotation annotation) {
        return !annotation.isPersistent();
      }
    };
  }

  /**
   * @return The shared colors.
   */
  private org.eclipse.jface.text.source.ISharedTextColors getSharedColors() {
    return new org.eclipse.jface.text.source.ISharedTextColors() {
      @Override
      public org.eclipse.swt.graphics.Color getColor(org.eclipse.swt.graphics.RGB rgb) {
        // Each request creates a new color object.
        return new org.eclipse.swt.graphics.Color(rgb);
      }

      @Override
      public void dispose() {
        // Colors without OS resources.
      }
    };
  }

  /**
   * Listens to the current document for the inhibitable listeners.
   */
  private void attachDispatcher() {
    IDocument doc = getDocument();
    // Switching documents moves the listener from the old document to the new one and marks the
    // syntax document stale, since it mirrored the old text.
    if (doc != listenedDocument) {
      if (listenedDocument != null) {
        listenedDocument.removeDocumentListener(dispatcher);
      }
      listenedDocument = doc;
      if (doc != null) {
        doc.addDocumentListener(dispatcher);
      }
      syntaxDocumentStale = true;
    }
  }

  @Override
  protected void doSetInput(IEditorInput input) throws org.eclipse.core.runtime.CoreException {
    super.doSetInput(input);
    // After a new input the provider may return a different document, so the dispatcher follows
    // it.
    attachDispatcher();
  }

  @Override
  public void dispose() {
    // Order: folding first, then the document listener, the configuration and the clipboard, with
    // the platform's own disposal last.
    if (projectionUpdater != null) {
      projectionUpdater.uninstall();
    }
    if (listenedDocument != null) {
      listenedDocument.removeDocumentListener(dispatcher);
      // Cleared so that a later attachDispatcher starts from nothing.
      listenedDocument = null;
    }
    if (configuration != null) {
      configuration.dispose();
    }
    if (clipboard != null) {
      clipboard.dispose();
    }
    super.dispose();
  }

  /**
   * Called for every key typed in the text, before the widget changes.
   *
   * @param event The verify event; setting <code>doit</code> to false cancels the typing.
   */
  protected void preVerifyEvent(VerifyEvent event) {
    // Nothing by default.
  }

  /**
   * @return The scope of the key bindings of the editor.
   */
  protected String getActionsScope() {
    return "com.valtevik.editor.allEditorsScope";
  }

  /**
   * @return The id of the help page of the editor.
   */
  public String getHelpPageID() {
    return null;
  }

  /**
   * @return The block comment delimiters, <code>null</code> when the language has none.
   */
  public BlockCommentInfo[] getBlockCommentInfo() {
    return null;
  }

  /**
   * @return The line comment start, <code>null</code> when the language has none.
   */
  public String getLineCommentString() {
    return null;
  }

  /**
   * @return <code>true</code> when the toggle comment action works on line comments.
   */
  protected boolean useToggleLineCommentsAction() {
    return false;
  }

  /**
   * Comments the selected lines, or uncomments them when all are commented.
   */
  public void toggleLineComments() {
    String prefix = getLineCommentString();
    IDocument doc = getDocument();
    // Nothing happens for languages without a line comment, when there is no document, or when the
    // subclass does not enable line comment toggling.
    if (prefix == null || doc == null || !useToggleLineCommentsAction()) {
      return;
    }
    org.eclipse.jface.text.ITextSelection sel =
        (org.eclipse.jface.text.ITextSelection) getSelectionProvider().getSelection();
    try {
      int first = doc.getLineOfOffset(sel.getOffset());
      // The end offset decides the last line, so a selection ending at the start of a line
      // includes that line.
      int last = doc.getLineOfOffset(sel.getOffset() + sel.getLength());
      boolean allCommented = true;
      for (int i = first; i <= last; i++) {
        IRegion r = doc.getLineInformation(i);
        // A single line that does not start with the prefix after trimming is enough to comment
        // every line instead of uncommenting.
        if (!doc.get(r.getOffset(), r.getLength()).trim().startsWith(prefix)) {
          allCommented = false;
        }
      }
      // Grouped into one undo step; the finally block ends the group even when a replace fails.
      beginCompoundEdit();
      try {
        for (int i = last; i >= first; i--) {
          // The line information is read again for each line, after the previous replace.
          IRegion r = doc.getLineInformation(i);
          String line = doc.get(r.getOffset(), r.getLength());
          if (allCommented) {
            // Uncommenting removes the first occurrence of the prefix, while commenting inserts it
            // at column 0. Example with prefix #: the lines '  # a' and 'b' are not all commented,
            // so they become '#  # a' and '#b'.
            int at = line.indexOf(prefix);
            doc.replace(r.getOffset() + at, prefix.length(), "");
          } else {
            doc.replace(r.getOffset(), 0, prefix);
          }
        }
      } finally {
        endCompoundEdit();
      }
    } catch (BadLocationException e) {
      // Selection outside the document.
    }
  }

  /**
   * Creates the support that computes the fold regions.
   *
   * @param mode The folding mode.
   * @return The fold support.
   */
  protected FoldVerifier createFoldVerifyer(int mode) {
    // Folds are computed from getDocumentAdaptor, so a subclass that overrides it changes what is
    // folded.
    return new DefaultFoldVerifier(getDocumentAdaptor(), 2);
  }

  /**
   * @return The folding controller, <code>null</code> for no folding.
   */
  protected FoldProjectionUpdater createProjectionUpdater() {
    // Null by default, so fold regions come only from a subclass.
    return null;
  }

  /**
   * @param listener Told about document changes unless inhibited.
   */
  public void addInhibitableDocumentChangeListener(InhibitableDocumentListener listener) {
    inhibitableListeners.add(listener);
  }

  /**
   * @param listener The listener to remove.
   */
  public void removeInhibitableDocumentChangeListener(InhibitableDocumentListener listener) {
    inhibitableListeners.remove(listener);
  }

  /**
   * Runs a change of the whole text with the inhibitable listeners muted.
   *
   * @param change The change.
   */
  public void runInhibited(Runnable change) {
    for (InhibitableDocumentListener l : inhibitableListeners) {
      // Every listener present at the start is muted. All are unmuted in the finally block, even
      // those that were already muted before, and even when the change throws.
      l.setInhibited(true);
    }
    try {
      change.run();
    } finally {
      for (InhibitableDocumentListener l : inhibitableListeners) {
        l.setInhibited(false);
      }
    }
  }

  /**
   * The auto-edit handler, created on first use.
   */
  private EditorVerifyHandler autoEditHandler;

  /**
   * @return The auto-edit handler, <code>null</code> when the editor has none.
   */
  protected EditorVerifyHandler createVerifyHandler() {
    return null;
  }

  /**
   * @return The auto-edit handler of the editor, may be <code>null</code>.
   */
  public EditorVerifyHandler getAutoEditHandler() {
    // Created on the first request; a subclass that returns null is asked again on each call.
    if (autoEditHandler == null) {
      autoEditHandler = createVerifyHandler();
    }
    return autoEditHandler;
  }

  /**
   * @return The viewer configuration, <code>null</code> for the default one.
   */
  protected EditorConfiguration createConfiguration() {
    return null;
  }

  /**
   * @return The viewer configuration.
   */
  public EditorConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * @return The hyperlink detectors of the editor, may be <code>null</code>.
   */
  public List<IHyperlinkDetector> getHyperlinkDetectors() {
    return null;
  }

  /**
   * Shows a status in the status line.
   *
   * @param status The status.
   */
  public void setStatus(EditorStatus status) {
    this.status = status;
    if (getEditorSite() != null && getEditorSite().getActionBars() != null) {
      String text = status.getDescription();
      // Severity 2 or higher goes to the error slot of the status line, anything lower to the
      // normal message. The status is stored even when there is no status line to show it.
      if (status.getSeverity() >= 2) {
        getEditorSite().getActionBars().getStatusLineManager().setErrorMessage(text);
      } else {
        getEditorSite().getActionBars().getStatusLineManager().setMessage(text);
      }
    }
  }

  /**
   * @return The last status.
   */
  public EditorStatus getStatus() {
    return status;
  }

  /**
   * @return The semaphore held by long operations.
   */
  public TimeoutSemaphore getOperationInProgressSemaphore() {
    return operationSemaphore;
  }

  /**
   * Starts grouping the following changes into one undoable edit.
   */
  public void beginCompoundEdit() {
    IRewriteTarget target = getRewriteTarget();
    // Without a rewrite target, begin and end do nothing, so callers can always pair them.
    if (target != null) {
      target.beginCompoundChange();
    }
  }

  /**
   * Ends the group started by {@link #beginCompoundEdit()}.
   */
  public void endCompoundEdit() {
    IRewriteTarget target = getRewriteTarget();
    if (target != null) {
      target.endCompoundChange();
    }
  }

  /**
   * @return The rewrite target of the viewer.
   */
  private IRewriteTarget getRewriteTarget() {
    ISourceViewer viewer = getSourceViewer();
    return viewer instanceof ITextViewerExtension ? ((ITextViewerExtension) viewer).getRewriteTarget() : null;
  }

  /**
   * @return The action bars of the editor site.
   */
  protected IActionBars getActionBars() {
    return getEditorSite().getActionBars();
  }

  /**
   * @return Enables an action only on the text page.
   */
  protected EditorAction.PageDetector getTextOnlyPageDetector() {
    // A null page id counts as the text page.
    return pageId -> pageId == null || "Text".equals(pageId);
  }

  @Override
  protected final void editorContextMenuAboutToShow(org.eclipse.jface.action.IMenuManager menu) {
    // Final so the platform hook always goes through editorContextMenuIsAboutToShow, which
    // subclasses override; its default fills in the standard items.
    editorContextMenuIsAboutToShow(menu);
  }

  /**
   * Fills the context menu of the text before it is shown.
   *
   * @param menu The menu.
   */
  protected void editorContextMenuIsAboutToShow(org.eclipse.jface.action.IMenuManager menu) {
    super.editorContextMenuAboutToShow(menu);
  }

  /**
   * Runs an operation of the viewer (for example expand or collapse all the folds).
   *
   * @param operation The operation code of the viewer.
   */
  public void doViewerOperation(int operation) {
    ISourceViewer viewer = getSourceViewer();
    // canDoOperation skips operations the viewer cannot do at the moment, such as folding
    // operations while projection is off.
    if (viewer instanceof ProjectionViewer && ((ProjectionViewer) viewer).canDoOperation(operation)) {
      ((ProjectionViewer) viewer).doOperation(operation);
    }
  }

  /**
   * Redraws the text.
   */
  public void refresh() {
    if (getSourceViewer() != null) {
      // Forces the presentation to be recomputed; nothing happens before the viewer exists.
      getSourceViewer().invalidateTextPresentation();
    }
  }

  /**
   * @return The text widget.
   */
  public StyledText getStyledText() {
    return getSourceViewer().getTextWidget();
  }

  /**
   * Formats and indents the document.
   */
  public void prettyPrint() {
    // Subclasses override prettyPrintImpl; this public entry point is what the format action
    // calls.
    prettyPrintImpl();
  }

  /**
   * Formats and indents the document; nothing by default.
   */
  protected void prettyPrintImpl() {
    // Nothing by default.
  }
}
