package ro.dalvetec.ecss.component.ui.contextmenu;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.AuthorTransferable;
import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.component.ui.actions.common.ContextualAction;
import ro.dalvetec.ecss.component.ui.actions.common.TableRowsSupport;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.api.InvalidEditException;
import ro.dalvetec.ecss.extensions.api.SelectionInterpretationMode;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.menu.MenuContext;

/**
 * Cut/copy selection in the content.
 */
public class CutCopyAction extends EditorAction
    implements ContextualAction {
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(CutCopyAction.class.getName());

  /**
   * The range, if any, to cut / copy.
   */
  private final AuthorDomNode range;

  /**
   * <code>true</code> to cut, <code>false</code> to copy.
   */
  private final boolean cut;

  /**
   * Create a new action.
   * 
   * @param editor The editor to work with.
   * @param range The range to cut/copy. Can be <code>null</code>.
   * @param cut <code>true</code> to cut the range, <code>false</code> to copy it.
   * @param listener Update listener to notify of changes.
   */
  public CutCopyAction(TagModel editor, AuthorDomNode range, boolean cut, EditListener listener) {
    super(editor,
        messages.getString(cut ? "Edit_Cut" : "Edit_Copy"),
        Icons.getIcon(cut ? "/images/Cut16.png" : "/images/Copy16.png"),
        listener);
    this.range = range;
    this.cut = cut;
  }

  @Override
  protected void performAction() {
    // In table-row selection mode whole rows are cut or copied and range is ignored. In every
    // other mode range must not be null, because its offsets are read directly.
    if (editor.getAPISelectionModel().getSelectionInterpretationMode() == SelectionInterpretationMode.TABLE_ROW) {
      TableRowsSupport.cutOrCopyRows(editor, cut, false);
    } else {
      try {
        AuthorClipboardObject clipboardContent = null;
        if (cut) {
          // Cut and copy both work on the offsets from range.getStartOffset() to
          // range.getEndOffset(). The returned object becomes the clipboard content.
          clipboardContent = editor.getActionsSupport().cutFragment(range.getStartOffset(),range.getEndOffset(), true, true);
        } else {
          clipboardContent = editor.getActionsSupport().copyFragment(range.getStartOffset(), range.getEndOffset());
        }
        // The clipboard is set only after the fragment was obtained. If either exception is thrown
        // above, the clipboard is left unchanged.
        ro.dalvetec.exml.editor.ClipboardHelper.setClipboardContents(
            new AuthorTransferable(clipboardContent), null);
        // The editor is notified only after the clipboard holds the new content.
        editor.clipboardOperationPerformed();
      } catch (BadLocationException ex) {
        LOG.error(ex, ex);
      } catch (InvalidEditException ex) {
        // Edit errors marked for the user are shown as a warning. A button to the schema-aware
        // preferences is added only when the exception asks for it. Other edit errors are only
        // logged at warning level.
        if (ex.isPresentToUser()) {
          String buttonTag = null, buttonLabel = null;
          if(ex.isShowLinkToSchemaAwarePreferences()){
            buttonTag =  "key.author.editor.schema.aware.option.pane";
            buttonLabel = messages.getString("Schema_aware_preferences");
          }
          editor.showWarningMessage(
                  ex.getTitle(), ex.getMessage(), buttonTag, buttonLabel, false);
        } else {
          LOG.warn(ex, ex);
        }
      }
    }
  }

  @Override
  public boolean isAvailable(MenuContext context) {
    return true;
  }

}
