/*
 * Immutable record of one entry of a 3-way directory comparison: the three locations, a status
 * code and a result code, read back through getters. MergeEngine chooses what to do with the first
 * directory from the status code alone.
 */
package ro.dalvetec.diff.merge;

import java.net.URL;

/**
 * One entry of a 3-way directory comparison: the locations of the entry in the first, second and
 * base directories (whether it exists there or not), its status and the merge resolution.
 * <p>
 * Status codes: 0 unmodified, 1 added to folder 1, 2 added to folder 2, 3 deleted from folder 1,
 * 4 deleted from folder 2, 5 deleted from both, 6 deleted from 1 and modified in 2, 7 modified in 1,
 * 8 modified in 2, 9 modified in both (conflict), 10 modified in 1 and deleted from 2, 11 added to
 * both with different content, 12 modified in both, mergeable.
 * <p>
 * Result codes: {@link #RESULT_APPLY} the incoming change can be merged into the first directory,
 * {@link #RESULT_NONE} nothing to merge, {@link #RESULT_CONFLICT} the change conflicts.
 */
public class MergeDiff {

  /**
   * Result code: the change comes from the second directory and can be merged into the first.
   */
  public static final byte RESULT_APPLY = 0;
  /**
   * Result code: nothing to merge (unchanged or outgoing change).
   */
  public static final byte RESULT_NONE = 1;
  /**
   * Result code: conflicting change.
   */
  public static final byte RESULT_CONFLICT = 4;

  /**
   * The locations are stored as given; a location may name an entry that does not exist in that
   * directory.
   */
  private final URL firstUrl;
  private final URL secondUrl;
  private final URL baseUrl;
  /**
   * Not checked against 0 to 12 here; MergeEngine.applyMerge acts on 2, 4, 8 and 12 and leaves the
   * first directory untouched for any other value.
   */
  private final byte statusCode;
  /**
   * Meant to hold RESULT_APPLY, RESULT_NONE or RESULT_CONFLICT (0, 1 or 4), though the constructor
   * takes any byte.
   */
  private final byte resultCode;

  /**
   * Constructor.
   *
   * @param firstUrl The location in the first directory.
   * @param secondUrl The location in the second directory.
   * @param baseUrl The location in the base directory.
   * @param statusCode The status code (0 to 12).
   * @param resultCode The result code.
   */
  public MergeDiff(URL firstUrl, URL secondUrl, URL baseUrl, byte statusCode, byte resultCode) {
    this.firstUrl = firstUrl;
    this.secondUrl = secondUrl;
    this.baseUrl = baseUrl;
    this.statusCode = statusCode;
    this.resultCode = resultCode;
  }

  public URL getFirstUrl() {
    return firstUrl;
  }

  public URL getSecondUrl() {
    return secondUrl;
  }

  public URL getBaseUrl() {
    return baseUrl;
  }

  public byte getStatusCode() {
    return statusCode;
  }

  public byte getResultCode() {
    return resultCode;
  }

  @Override
  public String toString() {
    return "MergeDiff[status=" + statusCode + ", result=" + resultCode + ", first=" + firstUrl
        + ", second=" + secondUrl + "]";
  }
}
