package ro.dalvetec.ecss.component.ui.contextmenu;

import java.awt.Toolkit;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.component.ui.actions.common.ContextualAction;
import ro.dalvetec.ecss.component.ui.actions.common.PlainTextSelection;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ui.application.menu.MenuContext;

/**
 * Copies the selection or the given node as markdown to clipboard.
 */
public class CopyAsMarkdownAction extends EditorAction
    implements ContextualAction {

  /**
   * The node to copy.
   */
  private final AuthorDomNode node;

  /**
   * Create a new action.
   * 
   * @param editor The editor to work with.
   * @param node The node to copy.
   * @param listener Update listener to notify of changes.
   */
  public CopyAsMarkdownAction(TagModel editor, AuthorDomNode node, EditListener listener) {
    super(editor, messages.getString("Copy_as_markdown"), null,
        listener);
    this.node = node;
  }

  @Override
  protected void performAction() {
    String markdownText = editor.getMultipleSelectionActionsSupport().copyAsMarkdown(node);
    // A null or empty result leaves the clipboard and the focus unchanged.
    if (markdownText != null && !markdownText.isEmpty()) {
      ro.dalvetec.exml.editor.ClipboardHelper.setSystemClipboard(
          Toolkit.getDefaultToolkit().getSystemClipboard(),
          new PlainTextSelection(markdownText),
          null);
      // Focus is requested for the host only after the clipboard was set.
      editor.getHost().requestFocusFor(editor.getHost());
    }
  }

  @Override
  public boolean isAvailable(MenuContext context) {
    return true;
  }

}
