/*
 * Discards the check-out of a file along two paths that share one pair of hooks. From the tree,
 * runAction and updateEnabledState resolve the single selected node to its reference URL and call
 * canDiscard, then discardRemote, with fromContextMenu true and no state. From other code, discard
 * passes a URL and a CheckOutInfo with fromContextMenu false. Subclasses implement both hooks.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.net.URL;

import javax.swing.Icon;

import ro.dalvetec.ecss.dita.CheckOutInfo;
import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.ecss.dita.HrefInfo;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * An action of the DITA Maps Manager tree that ends the check-out of the file of the selected
 * node. It runs from the context menu for the selection, or for a file given with its own state.
 */
@SuppressWarnings("serial")
public abstract class AbstractCheckOutAction extends AbstractMapAction {

  /**
   * @param tree The tree.
   * @param key The message key of the name.
   * @param category The category.
   * @param icon The icon, may be <code>null</code>.
   * @param opensDialog <code>true</code> if the action opens a dialog.
   */
  protected AbstractCheckOutAction(DitaMapTree tree, String key, String category, Icon icon, boolean opensDialog) {
    super(tree, key, category, icon, opensDialog);
  }

  /**
   * @return The file of the single selected node, <code>null</code> if none.
   */
  protected URL getSelectedFileURL() {
    AuthorNode[] nodes = tree.getSelectedNodes(true);
    // No selection, or more than one selected node, gives null, which disables the action and
    // makes runAction do nothing.
    if (nodes == null || nodes.length != 1) {
      return null;
    }
    // A node without href info, or whose reference did not resolve, also gives null.
    HrefInfo info = DitaSupport.getHrefInfo(nodes[0]);
    return info != null ? info.getReferenceURL() : null;
  }

  @Override
  protected void runAction() {
    URL url = getSelectedFileURL();
    // canDiscard is asked again here rather than trusting the enabled state, because the file's
    // state may have changed since the last selection event.
    if (url != null && canDiscard(url, null, true)) {
      discardRemote(url.toExternalForm(), url, null, true);
    }
  }

  @Override
  protected void updateEnabledState() {
    URL url = getSelectedFileURL();
    // The action is enabled exactly when runAction would go on to call discardRemote for the
    // current selection.
    setEnabled(url != null && canDiscard(url, null, true));
  }

  /**
   * Runs the action for a file that is not the selection.
   *
   * @param url The file.
   * @param info The check-out state of the file, updated by the action.
   * @return <code>true</code> if the check-out was discarded.
   */
  public boolean discard(URL url, CheckOutInfo info) {
    // discardRemote runs only when canDiscard allows it, so false means either a refusal or a
    // discard that did not succeed.
    return canDiscard(url, info, false) && discardRemote(url.toExternalForm(), url, info, false);
  }

  /**
   * @param urlStrWithParams The file location, with its parameters.
   * @param remoteUrl The file.
   * @param checkOutInfo The state to update when <code>fromContextMenu</code> is <code>false</code>.
   * @param fromContextMenu <code>true</code> to update the state of the selection.
   * @return <code>true</code> if the check-out was discarded.
   */
  protected abstract boolean discardRemote(String urlStrWithParams, URL remoteUrl, CheckOutInfo checkOutInfo,
      boolean fromContextMenu);

  /**
   * @param remoteURL The file.
   * @param checkOutInfo The state read when <code>fromContextMenu</code> is <code>false</code>.
   * @param fromContextMenu <code>true</code> to read the state of the selection.
   * @return <code>true</code> if the check-out may be discarded.
   */
  protected abstract boolean canDiscard(URL remoteURL, CheckOutInfo checkOutInfo, boolean fromContextMenu);
}
