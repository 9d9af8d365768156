package ro.dalvetec.ecss.component.ui.panels.preview.comments;

/**
 * The comment window: what it is opened for.
 */
public interface CommentWindow {

  /**
   * What the comment window is opened for.
   */
  enum Action {
    /** Write a new comment. */
    ADD,
    /** Show a comment that cannot be changed. */
    SHOW,
    /** Change a comment. */
    EDIT,
    /** Show a comment and offer to reply to it. */
    SHOW_AND_ADD_REPLY
  }
}
