package ro.dalvetec.diff.ui;

import java.util.List;

/**
 * A comparison editor whose modification listeners can be moved to another editor (when the
 * comparison panel changes its editors).
 */
public interface ModifiableDiffEditor {

  /**
   * @return The modification listeners of the editor.
   */
  List<ModificationListener> getModificationListeners();
}
