package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dita.CheckOutState;
import ro.dalvetec.ecss.dita.mapeditor.model.MapEditorSession;
import ro.dalvetec.exml.Application;
import ro.dalvetec.fsv.sharepoint.api.oauth.session.OAuthSessionHolder;
import ro.dalvetec.fsv.sharepoint.api.rest.SharePointRestClient;
import ro.dalvetec.fsv.sharepoint.webservice.SharePointClient;
import ro.dalvetec.fsv.sharepoint.webservice.lists.checkout.CheckOutRequest;
import ro.dalvetec.fsv.sharepoint.webservice.lists.checkout.CheckOutResponse;
import ro.dalvetec.fsv.sharepoint.webservice.usergroup.getcurrentuser.CurrentUserInfo;
import ro.dalvetec.net.protocol.sharepoint.SharePointUrls;
import ro.dalvetec.net.protocol.http.abstraction.HttpClientFactory;
import ro.dalvetec.net.protocol.http.connection.ConnectionUserResolver;
import ro.dalvetec.ui.Icons;

/**
 * Check out the selected file(s).
 */
public class CheckOutAction extends MapFileAction {

  /**
   * Constructor.
   * 
   * @param session The map editor session.
   */
  public CheckOutAction(MapEditorSession session) {
    super(session, "Check_out", "DITA_Maps_Manager", Icons.getIcon("/images/shCheckOut.png"), false);
  }
  
  /**
   * Check out the specified file.
   * 
   * @param fileURLStr The URL of the file.
   * @param updateUI   <code>true</code> to update the UI.
   * @param fileURL    URL representation of <code>fileURLStr</code>.
   * @return <code>true</code> if the file was checked out and false otherwise.
   */
  @Override
  protected boolean checkOutFile(String fileURLStr, URL fileURL, CheckOutState checkOutState, boolean updateUI){
    URL url = URLUtil.convertToURL(fileURLStr);
    boolean checkedOut;
    if (SharePointUrls.isSharePointUrl(url)) {
      checkedOut = checkOutSharePoint(url, checkOutState, updateUI);
    } else {
      checkedOut = checkOutWebDav(fileURLStr, fileURL, checkOutState, updateUI);
    }
    return checkedOut;
  }

  /**
   * Check out a SharePoint URL.
   *
   * @param fileURL       SharePoint URL pointing to a file to be checked out.
   * @param checkOutState Check out state.
   * @param updateUI      <code>true</code> to update the UI.
   * @return <code>true</code> if the file was checked out and <code>false</code> otherwise.
   */
  private boolean checkOutSharePoint(URL fileURL, CheckOutState checkOutState, boolean updateUI){
    boolean checkedOut = SharePointRestClient.checkOut(fileURL, ex -> showCheckOutError(ex.getMessage()));
    if (checkedOut) {
      String text = OAuthSessionHolder.getSession().getUser().getUserInfo().getName();
      if (updateUI) {
        selection.setCheckedOut(checkedOut);
        selection.setCheckedOutBy(text);
      } else {
        checkOutState.setCheckedOut(checkedOut);
        checkOutState.setCheckedOutBy(text);
      }
    }
    return checkedOut;
  }

  /**
   * Check out a WebDAV URL.
   *
   * @param fileURLStr    WebDAV URL pointing to a file to be checked out.
   * @param fileURL       URL representation of <code>fileURLStr</code>.
   * @param checkOutState Check out state.
   * @param updateUI      <code>true</code> to update the UI.
   * @return <code>true</code> if the file was checked out and <code>false</code> otherwise.
   */
  private boolean checkOutWebDav(String fileURLStr, URL fileURL, CheckOutState checkOutState, boolean updateUI) {
    CheckOutRequest raw = new CheckOutRequest(fileURL, fileURLStr);
    CheckOutResponse sharePointResponse = SharePointClient.execute(HttpClientFactory.getHttpClient(), raw);
    boolean checkedOut = sharePointResponse.isSuccess();
    if (checkedOut) {
      //Set the file to the checked out state
      String user = ConnectionUserResolver.getUserName(fileURL);
      checkedOut = true;
      if (updateUI) {
        selection.setCheckedOut(checkedOut);
        CurrentUserInfo checkedOutUser = selection.getCheckedOutUser();
        if (checkedOutUser != null) {
          if (checkedOutUser.getName() != null) {
            user = checkedOutUser.getName();
          }
        }
        selection.setCheckedOutBy(user);
      } else {
        checkOutState.setCheckedOut(checkedOut);
        CurrentUserInfo checkedOutUser = checkOutState.getCheckedOutUser();
        if (checkedOutUser != null) {
          if (checkedOutUser.getName() != null) {
            user = checkedOutUser.getName();
          }
        }
        checkOutState.setCheckedOutBy(user);
      }
    } else {
      showCheckOutError(sharePointResponse.getErrorMessage());
    }
    return checkedOut;
  }
  
  /**
   * Show a check out error.
   *
   * @param details Additional error details, <code>null</code> for not providing such details.
   */
  private static void showCheckOutError(String details) {
    String message = messages.getString("Cannot_check_out_selected_file");
    if (details != null) {
      message += "\n" + details;
    }
    String messageTitle = messages.getString("Check_out");
    Application.getInstance().showErrorMessage(message, messageTitle);
  }

  /**
   * @see ro.dalvetec.ecss.dita.mapeditor.actions.MapFileAction#canCheckOut(java.net.URL, CheckOutState, boolean)
   */
  @Override
  protected boolean canCheckOut(URL url, CheckOutState checkOutState, boolean updateUI) {
    boolean checkedOut;
    if(updateUI) {
      checkedOut = selection.isCheckedOut();
    } else {
      checkedOut = checkOutState.isCheckedOut();
    }
    return !checkedOut;
  }
}
