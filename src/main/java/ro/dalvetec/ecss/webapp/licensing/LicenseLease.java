/*
 * Holds one expiry instant in milliseconds and answers whether a given time is past it.
 */
package ro.dalvetec.ecss.webapp.licensing;

/**
 * The lease of a license held by one user, valid until its expiry time.
 */
class LicenseLease {
  /**
   * The expiry time, in milliseconds.
   */
  private final long expiry;

  /**
   * @param expiry The expiry time, in milliseconds.
   */
  LicenseLease(long expiry) {
    this.expiry = expiry;
  }

  /**
   * @param now The current time, in milliseconds.
   * @return <code>true</code> if the lease has expired at that time.
   */
  boolean isExpired(long now) {
    // Strictly after: with expiry 1000, now 1000 is still valid and 1001 is expired.
    return now > expiry;
  }

  @Override
  public String toString() {
    return "LicenseLease [expiry=" + expiry + "]";
  }
}
