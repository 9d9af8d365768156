package ro.dalvetec.exml.validate.scanners.refcheck;

import java.net.URL;

/**
 * Progress callback used to report the progress of the publication check
 * and allow cancellation.
 */
public interface ProgressListener {

  /**
   * Called when the processing of a data module or publication module starts.
   *
   * @param module The module that starts processing.
   */
  void onModuleStart (URL module);

  /**
   * Called when a module of the batch validation is handled.
   *
   * @param module      The module being processed.
   * @param pageNo      The number of modules handled so far.
   * @param totalPages  The number of modules to handle.
   */
  void onModuleProgress (URL module, int pageNo, int totalPages);

  /**
   * @return {@code true} when the check has been cancelled.
   */
  boolean isCancelled ();
}
