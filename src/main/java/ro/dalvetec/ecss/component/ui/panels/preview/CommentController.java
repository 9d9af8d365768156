package ro.dalvetec.ecss.component.ui.panels.preview;

/**
 * Handles the comments shown in a preview panel.
 */
public interface CommentController {
}
