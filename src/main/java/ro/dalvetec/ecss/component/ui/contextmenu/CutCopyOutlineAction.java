package ro.dalvetec.ecss.component.ui.contextmenu;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.AuthorTransferable;
import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.component.ui.edit.EditOperations;
import ro.dalvetec.ecss.extensions.api.InvalidEditException;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.outline.Outline;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * Cut / copy the selected node in an outline.
 */
public class CutCopyOutlineAction extends ApplicationAction {
  /**
   * The target of this action.
   */
  private final EditTarget target;

  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(CutCopyOutlineAction.class.getName());

  /**
   * <code>true</code> to cut, <code>false</code> to copy.
   */
  private final boolean cut;

  /**
   * The editor this works on.
   */
  private final TagModel editor;

  /**
   * The listener to notify of completed edits.
   */
  private final EditListener listener;

  /**
   * The outline with the selection.
   */
  private final Outline<AuthorNode> outline;

  /**
   * Create a new action.
   * 
   * @param editor The editor to work with.
   * @param target The target of this action.
   * @param listener The listener to notify of completed edits.
   * @param cut <code>true</code> to cut, <code>false</code> to copy.
   * @param jtree The outline with the selection.
   */
  public CutCopyOutlineAction(TagModel editor, EditTarget target, EditListener listener,
    boolean cut, Outline<AuthorNode> jtree) {
    super(resources, cut ? "Edit_Cut" : "Edit_Copy", Icons.getIcon(cut ? "/images/Cut24.png" : "/images/Copy24.png"),
        Icons.getIcon(cut ? "/images/Cut16.png" : "/images/Copy16.png"), "Edit");
    this.target = target;
    this.editor = editor;
    this.listener = listener;
    this.cut = cut;
    outline = jtree;
  }

  @Override
  protected void exe(ActionEvent e) {
    try {
      // The listener is optional. beginEdit and endEdit bracket the operation, and the finally
      // block calls endEdit on every path, exceptions included, so each begin has a matching end.
      if (listener != null) {
        listener.beginEdit();
      }
      // Content is taken from the target and the outline. The clipboard is set only if this call
      // returns without an exception.
      AuthorClipboardObject clipboardContent = EditOperations.cutOrCopy(target, editor.getController(), cut, editor, outline);
      ro.dalvetec.exml.editor.ClipboardHelper.setClipboardContents(
          new AuthorTransferable(clipboardContent), null);
    } catch (BadLocationException ex) {
      LOG.error(ex, ex);
    } catch (InvalidEditException ex) {
      // Edit errors marked for the user become a warning, with the schema-aware preferences button
      // only when requested. Unmarked edit errors are logged at error level.
      if (ex.isPresentToUser()) {
        String buttonTag = null, buttonLabel = null;
        if(ex.isShowLinkToSchemaAwarePreferences()){
          buttonTag =  "key.author.editor.schema.aware.option.pane";
          buttonLabel = resources.getString("Schema_aware_preferences");
        }
        editor.showWarningMessage(
            ex.getTitle(), ex.getMessage(), buttonTag, buttonLabel, false);
      } else {
        LOG.error(ex, ex);
      }
    } finally {
      if (listener != null) {
        listener.endEdit();
      }
    }
  }
}
