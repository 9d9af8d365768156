package ro.dalvetec.diff.factory;

/**
 * Follows the progress of a comparison.
 */
public interface ProgressMonitor {

  /**
   * One more unit of work (a node, a token) was processed.
   */
  void tick();

  /**
   * @param percent The progress, 0 to 100.
   */
  void setProgress(int percent);
}
