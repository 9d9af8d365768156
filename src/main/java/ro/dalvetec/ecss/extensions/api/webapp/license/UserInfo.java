/*
 * Holds a user id and a license flag that one thread can set while others check it; checkLicensed
 * turns a missing license into a checked exception that names the user.
 */
package ro.dalvetec.ecss.extensions.api.webapp.license;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * A user of the web application, with whether the user holds a license.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public class UserInfo {
  /**
   * The user id.
   */
  private final String id;
  /**
   * <code>true</code> while the user holds a license.
   */
  private volatile boolean licensed;

  /**
   * @param id The user id.
   */
  public UserInfo(String id) {
    this.id = id;
  }

  /**
   * @return The user id.
   */
  public String getId() {
    return id;
  }

  /**
   * @param licensed <code>true</code> while the user holds a license.
   */
  public void setLicensed(boolean licensed) {
    // The field is volatile, so a later checkLicensed on another thread sees this value without
    // any locking.
    this.licensed = licensed;
  }

  /**
   * @throws UserNotLicensedException When the user holds no license.
   */
  public void checkLicensed() throws UserNotLicensedException {
    // The flag starts false, so a new UserInfo fails this check until setLicensed(true) is called.
    if (!licensed) {
      throw new UserNotLicensedException("The user " + id + " holds no license.");
    }
  }

  @Override
  public String toString() {
    // Reads the volatile flag once, so the text shows whichever value was current at that moment.
    return "UserInfo [id=" + id + ", licensed=" + licensed + "]";
  }
}
