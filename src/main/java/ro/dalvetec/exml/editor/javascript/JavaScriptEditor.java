package ro.dalvetec.exml.editor.javascript;

import java.io.Reader;
import java.util.List;

import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.contentcompletion.editor.CCEditor;
import ro.dalvetec.contentcompletion.editor.CCTextComponent;
import ro.dalvetec.contentcompletion.editor.CompletionHandler;
import ro.dalvetec.contentcompletion.editor.TextCCEditor;
import ro.dalvetec.contentcompletion.javascript.JavaScriptCompletionProvider;
import ro.dalvetec.document.ComponentBindableDocument;
import ro.dalvetec.document.fold.DefaultFoldController;
import ro.dalvetec.document.fold.FoldController;
import ro.dalvetec.exml.editor.DockableViewer;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.Language;
import ro.dalvetec.exml.editor.NamedLanguage;
import ro.dalvetec.exml.editor.TextEditor;
import ro.dalvetec.exml.editor.pagetext.actions.PrettyPrintAction;
import ro.dalvetec.exml.editor.text.AdditionalDockableViewer;
import ro.dalvetec.exml.editor.validate.TextValidator;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintException;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrinter;
import ro.dalvetec.ui.marks.MarkerManager;
import ro.dalvetec.ui.marks.MarkerSet;

/**
 * Editor for JavaScript files.
 */
public class JavaScriptEditor extends TextEditor {

  /**
   * Pretty print action
   */
  private PrettyPrintAction prettyPrintAction;

  /**
   * Completion provider reused between all file editors of this type.
   */
  private static CompletionListener completionProvider;
  
  /**
   * Constructor.
   * 
   * @param parentEditor      The parent editor.
   * @param markerSet         The marker set.
   * @param markerManager     The marker manager.
   */
  public JavaScriptEditor(EditorBase parentEditor, MarkerSet markerSet, MarkerManager markerManager) {
    super(parentEditor, markerSet, markerManager);
  }

  /**
   * <p>Override to install a default document fold controller.</p>
   * 
   * @see ro.dalvetec.exml.editor.TextEditor#createDocument(boolean)
   * @see #createFoldController(ro.dalvetec.document.ComponentBindableDocument)
   */
  @Override
  protected ComponentBindableDocument createDocument(boolean authorMode) {
    ComponentBindableDocument doc = super.createDocument(authorMode);
    // Initialize fold controller.
    doc.setFoldController(createFoldController(doc));
    
    return doc;
  }
  
  /**
   * Create the document fold controller to be used.
   * 
   * @param doc The document to create the controller for.
   * 
   * @return The fold controller to use for this document.
   */
  protected FoldController createFoldController(ComponentBindableDocument doc) {
    return 
        new DefaultFoldController(
           doc, 
           true, 
           isFoldingEnabled(), 
           getLanguages() != null ? getLanguages()[0] : null);
  }
  
  /**
   * @return <code>true</code> if this document should have folding support enabled.
   */
  protected boolean isFoldingEnabled() {
    // Don't enable the folding support by default.
    return false;
  }

  /**
   * <p>Override to create your own additional dockable viewers.</p>
   */
  @Override
  protected DockableViewer[] createAdditionalDockableViewer() {
    AdditionalDockableViewer f = new AdditionalDockableViewer(this);
    return new DockableViewer[] {f};
  }

  /**
   * @see ro.dalvetec.exml.editor.TextEditor#prettyPrint(java.io.Reader)
   */
  @Override
  public String prettyPrint(Reader input) throws PrettyPrintException {
    return PrettyPrinter.format(input);
  }
  
  /**
   * @see ro.dalvetec.exml.editor.TextEditor#initActions()
   */
  @Override
  protected void initActions() {
    super.initActions();
    
    if (isPrettyPrintEnabled()) {
      prettyPrintAction = new PrettyPrintAction(this);
      addAction(prettyPrintAction);
    }
  }

  /**
   * @return <code>true</code> if pretty-print action is enabled, <code>false</code> otherwise.
   */
  protected boolean isPrettyPrintEnabled() {
    // Enable the pretty-print action by default.
    return true;
  }
  
  /**
   * <p>Override to include your own pluggable actions to the Menu.</p>
   */
  @Override
  public List getPluggableMenuActions() {
    List pluggableMenuActions = super.getPluggableMenuActions();
    if (isPrettyPrintEnabled()) {
      pluggableMenuActions.add(prettyPrintAction);
    }
    return pluggableMenuActions;
  }

  /**
   * @see ro.dalvetec.exml.editor.TextEditor#getLanguages()
   */
  @Override
  public Language[] getLanguages() {
    return new Language[] {new NamedLanguage("JavaScript")};
  }

  /**
   * Overrides to return the same completion provider for all {@link JavaScriptEditor}.
   * 
   * @see ro.dalvetec.exml.editor.TextEditor#getContentCompletionProvider()
   */
  @Override
  protected synchronized CompletionListener getContentCompletionProvider() {
    if (completionProvider == null) {
      completionProvider = new JavaScriptCompletionProvider(getParentEditor());
    }
    return completionProvider;
  }
  
  @Override
  protected String getGenericHelpPageID() {
    return "text-mode-javascript";
  }

  /**
   * @see ro.dalvetec.exml.editor.TextEditor#createCompletionEditor()
   */
  @Override
  protected CCEditor createCompletionEditor() {
    return new TextCCEditor(markerSet, markerManager, false, true, new TextValidator()) {

      /**
       * @see ro.dalvetec.contentcompletion.editor.TextCCEditor#createCompletionHandler(ro.dalvetec.contentcompletion.editor.CCTextComponent)
       */
      @Override
      protected CompletionHandler createCompletionHandler(CCTextComponent textComponent) {
        return new JavaScriptCompletionHandler(textComponent);
      }
    };
  }
  
  /**
   * @see ro.dalvetec.exml.editor.TextEditor#isCompletionEnabled()
   */
  @Override
  protected boolean isCompletionEnabled() {
    return true;
  }
  
  /**
   * @return The prefix of a line comment.
   */
  @Override
  public String getCommentPrefix() {
    return "//";
  }
}
