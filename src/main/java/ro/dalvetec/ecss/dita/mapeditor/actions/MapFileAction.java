/*
 * Ties a check-out action either to the Maps Manager selection or to another file. When the action
 * is triggered or the selection changes, it takes the selected file's URL and calls the subclass's
 * canCheckOut with no state object and updateUI true. It then calls checkOutFile in the same way.
 * checkOut drives the same two methods for another file, with a caller's state and updateUI false.
 * In every path, checkOutFile runs only after canCheckOut has allowed it.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.net.URL;

import javax.swing.Icon;

import ro.dalvetec.ecss.dita.CheckOutState;
import ro.dalvetec.ecss.dita.mapeditor.model.MapEditorSession;

/**
 * An action of the DITA Maps Manager on the file of the selected node in a content management
 * server. It runs for the selection (the state is then the selection's), or for a file given with
 * its own state.
 */
@SuppressWarnings("serial")
public abstract class MapFileAction extends MapNodeAction {

  /**
   * @param session The selection of the Maps Manager.
   * @param key The message key of the name.
   * @param category The category.
   * @param icon The icon, may be <code>null</code>.
   * @param opensDialog <code>true</code> if the action opens a dialog.
   */
  protected MapFileAction(MapEditorSession session, String key, String category, Icon icon, boolean opensDialog) {
    super(session, key, category, icon, opensDialog);
  }

  @Override
  protected void performAction() {
    // When no file is selected the URL is null, and the action ends without calling the subclass.
    URL url = selection.getSelectedFileURL();
    if (url != null && canCheckOut(url, null, true)) {
      checkOutFile(url.toExternalForm(), url, null, true);
    }
  }

  @Override
  protected void updateEnabledState() {
    URL url = selection.getSelectedFileURL();
    // Runs on every selection change; the action is disabled when nothing is selected or when the
    // subclass refuses.
    setEnabled(url != null && canCheckOut(url, null, true));
  }

  /**
   * Runs the action for a file that is not the selection.
   *
   * @param url The file.
   * @param state The check-out state of the file, updated by the action.
   * @return <code>true</code> if the file was checked out.
   */
  public boolean checkOut(URL url, CheckOutState state) {
    // The && short-circuits, so a refused file never reaches checkOutFile and false is returned.
    return canCheckOut(url, state, false) && checkOutFile(url.toExternalForm(), url, state, false);
  }

  /**
   * @param fileURLStr The file location, with its parameters.
   * @param fileURL The file.
   * @param checkOutState The state to update when <code>updateUI</code> is <code>false</code>.
   * @param updateUI <code>true</code> to update the state of the selection.
   * @return <code>true</code> if the file was checked out.
   */
  protected abstract boolean checkOutFile(String fileURLStr, URL fileURL, CheckOutState checkOutState, boolean updateUI);

  /**
   * @param url The file.
   * @param checkOutState The state read when <code>updateUI</code> is <code>false</code>.
   * @param updateUI <code>true</code> to read the state of the selection.
   * @return <code>true</code> if the file may be checked out.
   */
  protected abstract boolean canCheckOut(URL url, CheckOutState checkOutState, boolean updateUI);
}
