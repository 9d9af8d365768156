/*
 * Holds a search references scope as an int value and an optional working set array. Getters read
 * them and only the constructor sets them. clone gives a copy whose array can change apart from
 * this one.
 */
package ro.dalvetec.exml.editor.finders;

import ro.dalvetec.options.PersistentObject;

/**
 * The scope chosen for searching references: one of the {@link SearchScopes.ScopeType} values,
 * with the working sets for the working sets scope.
 */
public abstract class SearchReferencesScopePO implements PersistentObject, Cloneable {

  /**
   * The scope value.
   */
  private int scope;

  /**
   * The working sets, <code>null</code> if none.
   */
  private WorkingSetPO[] workingSets;

  /**
   * Constructor.
   *
   * @param scope The scope value.
   * @param workingSets The working sets, <code>null</code> if none.
   */
  protected SearchReferencesScopePO(int scope, WorkingSetPO[] workingSets) {
    this.scope = scope;
    this.workingSets = workingSets;
  }

  /**
   * @return The scope value.
   */
  public int getScope() {
    return scope;
  }

  /**
   * @return The working sets, <code>null</code> if none.
   */
  public WorkingSetPO[] getWorkingSets() {
    return workingSets;
  }

  @Override
  public Object clone() {
    try {
      SearchReferencesScopePO clone = (SearchReferencesScopePO) super.clone();
      // The array itself is copied, so replacing an entry in the clone leaves this object alone;
      // the WorkingSetPO objects are shared, since an array clone is shallow.
      clone.workingSets = workingSets != null ? workingSets.clone() : null;
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
