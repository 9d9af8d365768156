package ro.dalvetec.exml.editor.eb.scroll;

import ro.dalvetec.ecss.component.ui.panels.preview.CommentController;
import ro.dalvetec.ecss.component.ui.panels.preview.PreviewEditor;
import ro.dalvetec.ui.application.ScrollPanel;

/**
 * Holds an application panel, an editor and a comment controller
 * so they can be passed around together.
 */
public class ViewContext {
  /** Application panel. */
  private ScrollPanel application;
  /** Selected editor. */
  private PreviewEditor editor;
  /** Comment controller. */
  private CommentController controller;
  
  /**
   * Constructor.
   * @param application The application panel.
   * @param editor An editor instance.
   * @param controller A comment controller instance.
   */
  public ViewContext(ScrollPanel application, PreviewEditor editor, CommentController controller) {
    // The three references are stored as given, without null checks. There are no setters, so they
    // stay fixed for the object's lifetime.
    this.application = application;
    this.editor = editor;
    this.controller = controller;
  }

  /**
   * @return The application panel.
   */
  public ScrollPanel getApplication() {
    return application;
  }

  /**
   * @return An editor instance.
   */
  public PreviewEditor getEditor() {
    return editor;
  }

  /**
   * @return A comment controller instance.
   */
  public CommentController getController() {
    return controller;
  }
}
