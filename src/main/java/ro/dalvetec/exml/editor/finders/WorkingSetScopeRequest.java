package ro.dalvetec.exml.editor.finders;

import java.util.List;

/**
 * A chosen scope with the working sets chosen for it.
 */
public interface WorkingSetScopeRequest extends SearchScopeRequest {

  /**
   * @return The chosen working sets, <code>null</code> if none.
   */
  List<WorkingSetPO> getWorkingSets();
}
