/*
 * Stand-in for the DITA Maps Manager view, which is not rebuilt here: the selection of the map
 * tree as the Maps Manager actions see it, with the check-out state of the selected file. The
 * view implements it over its tree and the controller of the map document.
 */
package ro.dalvetec.ecss.dita.mapeditor.model;

import java.net.URL;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.fsv.sharepoint.webservice.usergroup.getcurrentuser.CurrentUserInfo;

/**
 * The selection of the DITA Maps Manager tree.
 */
public interface MapEditorSession {

  /**
   * @param skipWrappers <code>true</code> to give the referencing node for the root element of a
   *          referenced map shown in the tree.
   * @return The selected nodes, <code>null</code> when nothing is selected.
   */
  AuthorNode[] getSelectedNodes(boolean skipWrappers);

  /**
   * Selects nodes of the tree.
   *
   * @param nodes The nodes.
   */
  void setSelectedNodes(AuthorNode[] nodes);

  /**
   * @return The controller of the map document, <code>null</code> when no map is open.
   */
  AuthorDocumentController2 getDocumentController();

  /**
   * Adds a listener notified when the selection changes.
   *
   * @param listener The listener.
   */
  void addSelectionListener(Runnable listener);

  /**
   * @return The location of the file of the selected node, <code>null</code> if none.
   */
  URL getSelectedFileURL();

  /**
   * @return <code>true</code> if the file of the selection is checked out.
   */
  boolean isCheckedOut();

  /**
   * @param checkedOut <code>true</code> if the file of the selection is checked out.
   */
  void setCheckedOut(boolean checkedOut);

  /**
   * @param user The user who checked out the file of the selection.
   */
  void setCheckedOutBy(String user);

  /**
   * @return The user the server reports for the check-out, <code>null</code> if unknown.
   */
  CurrentUserInfo getCheckedOutUser();
}
