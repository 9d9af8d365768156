/*
 * A checked exception for a missing license; callers of UserInfo.checkLicensed must catch it or
 * declare it.
 */
package ro.dalvetec.ecss.extensions.api.webapp.license;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * The user holds no license.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public class UserNotLicensedException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The message.
   */
  public UserNotLicensedException(String message) {
    // The message carries the user id that UserInfo put into it.
    super(message);
  }
}
