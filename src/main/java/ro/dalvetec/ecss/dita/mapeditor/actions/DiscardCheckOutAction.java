package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dita.CheckOutInfo;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.exml.Application;
import ro.dalvetec.fsv.sharepoint.api.rest.RestCheckOutOperations;
import ro.dalvetec.fsv.sharepoint.webservice.ListsWebService;
import ro.dalvetec.fsv.sharepoint.webservice.lists.checkout.DiscardCheckOutRequest;
import ro.dalvetec.fsv.sharepoint.webservice.lists.checkout.DiscardCheckOutResponse;
import ro.dalvetec.net.protocol.http.abstraction.HttpClientProvider;
import ro.dalvetec.net.protocol.sharepoint.SharePointUrlUtil;

/**
 * Action for discarding the check out for the selected element from a DITA Map.
 *
 */
public class DiscardCheckOutAction extends AbstractCheckOutAction {

  /**
   * Constructor
   * 
   * @param mapEditor Map editor.
   */
  public DiscardCheckOutAction (DitaMapTree mapEditor) {
    super(
        mapEditor, 
        "Discard_check_out",
        "DITA_Maps_Manager",
        null,
        false);
  }

  /**
   * Discard the check out for the resource found on the given URL.
   * 
   * 
   * @see ro.dalvetec.ecss.dita.mapeditor.actions.AbstractCheckOutAction#discardRemote(String, java.net.URL, ro.dalvetec.ecss.dita.CheckOutInfo, boolean)
   */
  @Override
  protected boolean discardRemote(final String urlStrWithParams, final URL remoteUrl, final CheckOutInfo checkOutInfo, final boolean fromContextMenu) {
    // The URL with its parameters decides the protocol. REST URLs go through the REST API, and all
    // others go through the Lists web service.
    URL url = URLUtil.convertToURL(urlStrWithParams);
    if (SharePointUrlUtil.isRestURL(url)) {
      // The REST branch uses the URL built from urlStrWithParams, not remoteUrl.
      return discardSharePointRest(checkOutInfo, fromContextMenu, url);
    } else {
      return discardSharePointWebService(urlStrWithParams, remoteUrl, checkOutInfo, fromContextMenu);
    }
  }

  /**
   * Discard the check-out using the SharePoint REST API.
   *
   * @param checkOutInfo     The check-out information
   * @param fromContextMenu  {@code true} if the action isn't called from the toolbar of the map view
   * @param remoteUrl        The checked-out URL
   * @return {@code true} if the check-out was discarded
   */
  private boolean discardSharePointRest(CheckOutInfo checkOutInfo, boolean fromContextMenu, URL remoteUrl) {
    // Errors are reported through the callback. On failure this returns false and the check-out
    // state is left unchanged.
    boolean discarded = RestCheckOutOperations.discardCheckOut(remoteUrl,
        e -> showDiscardError(e.getMessage())
    );

    if (discarded) {
      // Update UI
      if (fromContextMenu) {
        tree.setSelectionCheckedOut(false);
        tree.setSelectionCheckOutUser(null);
      } else {
        checkOutInfo.setCheckedOut(false);
        checkOutInfo.setCheckOutUser(null);
      }
    }
    return discarded;
  }

  /**
   * Discard the check-out using a SharePoint web service.
   *
   * @param urlStrWithParams Check-out URL with parameters
   * @param remoteUrl        Check-out URL
   * @param checkOutInfo     Check-out information
   * @param fromContextMenu  {@code true} if the action isn't called from the toolbar of the map view
   * @return {@code true} if the check-out was discarded
   */
  private boolean discardSharePointWebService(String urlStrWithParams, URL remoteUrl, CheckOutInfo checkOutInfo, boolean fromContextMenu) {
    DiscardCheckOutRequest request =
        new DiscardCheckOutRequest(remoteUrl, urlStrWithParams);
    // The web service gets both the plain URL and the URL with parameters.
    DiscardCheckOutResponse response = ListsWebService.discardCheckOut(
        HttpClientProvider.getClient(), request);

    boolean discarded = response.isSuccessful();
    if (discarded) {
      // Update UI
      if (fromContextMenu) {
        tree.setSelectionCheckedOut(false);
        tree.setSelectionCheckOutUser(null);
      } else {
        checkOutInfo.setCheckedOut(false);
        checkOutInfo.setCheckOutUser(null);
      }
    } else {
      // The error dialog appears only on failure, with the service message added when it is not
      // null.
      showDiscardError(response.getErrorMessage());
    }
    return discarded;
  }

  /**
   * Show an error message for the discard check-out operation.
   *
   * @param errMsg Error message
   */
  private static void showDiscardError(String errMsg) {
    String errorMessage  = messages.getString("Cannot_discard_check_out_operation");
    // A null detail message leaves only the generic text.
    if(errMsg != null) {
      errorMessage += "\n" + errMsg;
    }
    Application.getInstance().showErrorMessage(errorMessage, messages.getString("Discard_check_out"));
  }
  
  /**
   * @see ro.dalvetec.ecss.dita.mapeditor.actions.AbstractCheckOutAction#canDiscard(java.net.URL, ro.dalvetec.ecss.dita.CheckOutInfo, boolean)
   */
  @Override
  protected boolean canDiscard(URL remoteURL, CheckOutInfo checkOutInfo, boolean fromContextMenu) {
    boolean canDiscard = false;
    // The check-out flag is read from the same place that a successful discard clears.
    if(fromContextMenu) {
      // Check if the selected element was checked out or not.
      canDiscard = tree.isSelectionCheckedOut();
    } else {
      canDiscard = checkOutInfo.isCheckedOut();
    }
    
    return canDiscard;
  }
}
