package ro.dalvetec.ecss.component.ui.contextmenu;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.component.ui.edit.EditOperations;
import ro.dalvetec.ecss.component.ui.edit.SelectionHelper;
import ro.dalvetec.ecss.extensions.api.InvalidEditException;
import ro.dalvetec.ui.Icons;

/**
 * Delete an object.
 */
public class DeleteAction extends EditorAction {
  /**
   * The object to delete.
   */
  private EditTarget deleteTarget;
  /**
   * Selection helper.
   */
  private SelectionHelper selectionHelper;

  /**
   * Create a new action.
   * 
   * @param editor The editor to work with.
   * @param deleteTarget The object to delete.
   * @param listener The update listener to notify of completed changes.
   * @param selectionHelper Selection helper.
   */
  public DeleteAction(TagModel editor, EditTarget deleteTarget, EditListener listener, 
          SelectionHelper selectionHelper) {
    super(editor, messages.getString("Delete"),
        Icons.getIcon("/images/Remove16.png"), listener);
    this.deleteTarget = deleteTarget;
    this.selectionHelper = selectionHelper;
  }

  @Override
  protected void performAction() {
    try {
      // Edit errors not marked for the user are dropped here without logging.
      EditOperations.delete(deleteTarget, editor, null, 2, selectionHelper);
    } catch (InvalidEditException ex) {
      // A warning is shown only for errors marked for presentation. The schema-aware preferences
      // button and its label are set only when the exception requests the link.
      if (ex.isPresentToUser()) {
        String buttonTag = null, buttonLabel = null;
        if(ex.isShowLinkToSchemaAwarePreferences()){
          buttonTag =  "key.author.editor.schema.aware.option.pane";
          buttonLabel = messages.getString("Schema_aware_preferences");
        }
        editor.showWarningMessage(ex.getTitle(), ex.getMessage(), buttonTag, buttonLabel, false);
      }
    }
  }
}
