/*
 * Stand-in for the content-completion text editor engine (kind 2): the plain CCEditor text pane,
 * keeping the markers, options and the validation support it was given; it shows no proposal popup.
 */
package ro.dalvetec.contentcompletion.editor;

import ro.dalvetec.exml.editor.validate.ValidationSupport;
import ro.dalvetec.ui.marks.MarkerManager;
import ro.dalvetec.ui.marks.MarkerSet;

/**
 * A text component with content completion.
 */
@SuppressWarnings("serial")
public class TextCCEditor extends CCEditor {

  /** The marker set, may be <code>null</code>. */
  protected final MarkerSet markerSet;
  /** The marker manager, may be <code>null</code>. */
  protected final MarkerManager markerManager;
  /** The validation support. */
  private final ValidationSupport validationSupport;
  /** The completion handler, created on first use. */
  private CompletionHandler completionHandler;

  /**
   * @param markerSet The marker set.
   * @param markerManager The marker manager.
   * @param singleLine <code>true</code> for a single line editor (not used by the stand-in).
   * @param lineNumbers <code>true</code> to show line numbers (not used by the stand-in).
   * @param validationSupport The validation support.
   */
  public TextCCEditor(MarkerSet markerSet, MarkerManager markerManager, boolean singleLine, boolean lineNumbers,
      ValidationSupport validationSupport) {
    this.markerSet = markerSet;
    this.markerManager = markerManager;
    this.validationSupport = validationSupport;
  }

  /**
   * @param textComponent The text component.
   * @return The completion handler; none by default.
   */
  protected CompletionHandler createCompletionHandler(CCTextComponent textComponent) {
    return null;
  }

  /**
   * @return The completion handler of this editor.
   */
  public CompletionHandler getCompletionHandler() {
    if (completionHandler == null) {
      completionHandler = createCompletionHandler(this);
    }
    return completionHandler;
  }

  /**
   * @return The validation support.
   */
  public ValidationSupport getValidationSupport() {
    return validationSupport;
  }
}
