package ro.dalvetec.diff.ui;

/**
 * Notify when the document was changed.
 *
 */
public interface ModificationListener {

  /**
   * Notify when the document was modified.
   * 
   * @param changed <code>true</code> if was changed.
   */
  void onModifiedChange(boolean changed);
}
