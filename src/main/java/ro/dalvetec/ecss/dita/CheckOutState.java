/*
 * Extends the check-out holder with a user object from the server. The checked-out-by name is not
 * its own field: it reads and writes the inherited check-out user, so setCheckedOutBy and
 * setCheckOutUser change the same value.
 */
package ro.dalvetec.ecss.dita;

import ro.dalvetec.fsv.sharepoint.webservice.usergroup.getcurrentuser.CurrentUserInfo;

/**
 * The check-out state of a file that is not selected in the Maps Manager: whether it is checked
 * out, the name shown for who checked it out and the user the server reports.
 */
public class CheckOutState extends CheckOutInfo {
  /**
   * The user the server reports, <code>null</code> if unknown.
   */
  private CurrentUserInfo checkedOutUser;

  /**
   * @param name The name shown for who checked out the file.
   */
  public void setCheckedOutBy(String name) {
    // Delegates to the inherited setter, so getCheckOutUser returns this name too.
    setCheckOutUser(name);
  }

  /**
   * @return The name shown for who checked out the file.
   */
  public String getCheckedOutBy() {
    return getCheckOutUser();
  }

  /**
   * @return The user the server reports, <code>null</code> if unknown.
   */
  public CurrentUserInfo getCheckedOutUser() {
    return checkedOutUser;
  }

  /**
   * @param checkedOutUser The user the server reports.
   */
  public void setCheckedOutUser(CurrentUserInfo checkedOutUser) {
    // Independent of the name set through setCheckedOutBy; setting one does not update the other.
    this.checkedOutUser = checkedOutUser;
  }
}
