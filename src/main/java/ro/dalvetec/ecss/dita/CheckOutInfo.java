/*
 * A mutable holder for a file's check-out flag and user, filled through its setters; the flag and
 * the user are independent, so a checked-out flag may stand with a null user.
 */
package ro.dalvetec.ecss.dita;

/**
 * The check-out state of a file in a content management server: whether it is checked out and
 * by whom.
 */
public class CheckOutInfo {
  private boolean checkedOut;
  /**
   * Kept separate from checkedOut; neither setter touches the other field.
   */
  private String checkOutUser;

  /**
   * @return <code>true</code> if the file is checked out.
   */
  public boolean isCheckedOut() {
    return checkedOut;
  }

  /**
   * @param checkedOut <code>true</code> if the file is checked out.
   */
  public void setCheckedOut(boolean checkedOut) {
    this.checkedOut = checkedOut;
  }

  /**
   * @return The user who checked out the file, <code>null</code> if none.
   */
  public String getCheckOutUser() {
    return checkOutUser;
  }

  /**
   * @param checkOutUser The user who checked out the file, <code>null</code> for none.
   */
  public void setCheckOutUser(String checkOutUser) {
    this.checkOutUser = checkOutUser;
  }
}
