package ro.dalvetec.exml.project.progress;

import java.net.URL;

import ro.dalvetec.io.ProgressInfo;

/**
 * Told how far the reading of the files of a batch operation got.
 */
public interface ProgressCallback {

  /**
   * @param url The file read.
   * @param steps The steps done.
   * @param progressInfo The progress information, <code>null</code> if none.
   */
  void onProgress(URL url, int steps, ProgressInfo progressInfo);
}
