/*
 * Keeps the list of recently used templates as a persistent options object, most recent first. A
 * null list means no template has been used yet. clone gives the copy a list object of its own, so
 * the copy and the original do not share the list field.
 */
package ro.dalvetec.template;

import java.util.List;

import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.options.PersistentObject;
import ro.dalvetec.options.SerializableList;

/**
 * The templates used last, kept in the options, the last used first.
 */
public class RecentlyUsedEditorTemplates implements PersistentObject {

  /**
   * The templates, <code>null</code> when none was used yet.
   */
  private SerializableList<EditorTemplate> recentlyUsed;

  /**
   * Constructor needed by serialization.
   */
  public RecentlyUsedEditorTemplates() {
  }

  /**
   * Constructor.
   *
   * @param templates The templates, the last used first.
   */
  public RecentlyUsedEditorTemplates(List<EditorTemplate> templates) {
    // A null argument keeps the no-use state, while an empty list produces an empty, non-null
    // list; otherwise the templates are placed in a new SerializableList rather than keeping the
    // caller's list.
    recentlyUsed = templates != null ? new SerializableList<EditorTemplate>(templates) : null;
  }

  /**
   * @return The templates, the last used first, <code>null</code> when none was used yet.
   */
  public SerializableList<EditorTemplate> getRecentlyUsed() {
    return recentlyUsed;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object clone() {
    try {
      // super.clone copies the list reference as it is, so the list must be replaced below.
      RecentlyUsedEditorTemplates clone = (RecentlyUsedEditorTemplates) super.clone();
      if (recentlyUsed != null) {
        // The replacement uses recentlyUsed.clone(), leaving the list field of the clone distinct
        // from the original's.
        clone.recentlyUsed = (SerializableList<EditorTemplate>) recentlyUsed.clone();
      }
      return clone;
    } catch (CloneNotSupportedException e) {
      // A CloneNotSupportedException is rethrown unchecked, so callers of clone never have to
      // handle it.
      throw new IllegalStateException(e);
    }
  }
}
