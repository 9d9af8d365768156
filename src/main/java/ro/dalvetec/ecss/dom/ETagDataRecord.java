/*
 * Keeps the HTTP validators of a loaded document, its ETag and its Last-Modified time. They are
 * later compared with freshly read ones to tell whether the document changed on the server. The
 * shared not-captured record never reports a change.
 */
package ro.dalvetec.ecss.dom;

import java.net.URLConnection;

/**
 * The validators a server gave for the version of a document that was loaded (its ETag and its
 * last modification time), kept to detect on save that the document changed meanwhile.
 */
public class ETagDataRecord {
  /**
   * The record of a document whose validators were not captured.
   */
  public static final ETagDataRecord ETAG_DATA_NOT_CAPTURED = new ETagDataRecord(null, 0, false);

  /** The ETag header, <code>null</code> if the server gave none. */
  private final String eTag;
  /** The Last-Modified header in milliseconds, 0 if the server gave none. */
  private final long lastModified;
  /** <code>true</code> if the validators were read from a connection. */
  private final boolean captured;

  /**
   * Reads the validators of the response of a connection.
   *
   * @param connection The connection the document was read from.
   */
  public ETagDataRecord(URLConnection connection) {
    // getHeaderField gives null when the response has no ETag, and getLastModified gives 0 when
    // the time is unknown; these match the "none" values used here.
    this(connection.getHeaderField("ETag"), connection.getLastModified(), true);
  }

  /**
   * @param eTag The ETag, <code>null</code> for none.
   * @param lastModified The last modification time, 0 for none.
   * @param captured <code>true</code> if the validators were read.
   */
  public ETagDataRecord(String eTag, long lastModified, boolean captured) {
    this.eTag = eTag;
    this.lastModified = lastModified;
    this.captured = captured;
  }

  /** @return The ETag, <code>null</code> for none. */
  public String getETag() {
    return eTag;
  }

  /** @return The last modification time, 0 for none. */
  public long getLastModified() {
    return lastModified;
  }

  /** @return <code>true</code> if the validators were read. */
  public boolean isCaptured() {
    return captured;
  }

  /**
   * @param current The validators of the document now.
   * @return <code>true</code> if they show that the document changed since it was loaded.
   */
  public boolean isChangedIn(ETagDataRecord current) {
    // Without captured validators on both sides no change can be shown, so the answer is false.
    if (!captured || current == null || !current.captured) {
      return false;
    }
    // The ETag decides when both records have one: "v1" against "v2" means changed, even if the
    // times agree.
    if (eTag != null && current.eTag != null) {
      return !eTag.equals(current.eTag);
    }
    // Otherwise the times decide, and only when both are known: 1000 against 2000 means changed,
    // while 0 on either side gives false.
    return lastModified != 0 && current.lastModified != 0 && lastModified != current.lastModified;
  }
}
