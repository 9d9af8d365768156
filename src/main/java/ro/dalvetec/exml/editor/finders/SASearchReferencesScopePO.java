/*
 * Makes the abstract search references scope usable by the standalone application, passing the
 * scope value and working sets to it unchanged.
 */
package ro.dalvetec.exml.editor.finders;

/**
 * The search references scope of the standalone application.
 */
public class SASearchReferencesScopePO extends SearchReferencesScopePO {

  /**
   * Constructor.
   *
   * @param scope The scope value.
   * @param workingSets The working sets, <code>null</code> if none.
   */
  public SASearchReferencesScopePO(int scope, WorkingSetPO[] workingSets) {
    super(scope, workingSets);
  }
}
