package ro.dalvetec.document.fold;

/**
 * Controls the folds (collapsible regions) of a document.
 */
public interface FoldController {

  /**
   * @return <code>true</code> if folding is enabled.
   */
  boolean isFoldingEnabled();
}
