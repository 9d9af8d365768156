/*
 * Process-wide singleton that keeps, for each editor, the last validation result together with the
 * modification time stamp it was computed for. A lookup hits only when the caller passes that same
 * stamp. Editors are weak keys, so an entry is dropped once its editor is not referenced
 * elsewhere. All methods synchronize on the one instance, so several threads can share it.
 */
package ro.dalvetec.exml.editor.xmleditor;

import java.util.Map;
import java.util.WeakHashMap;

import ro.dalvetec.exml.validate.ValidationResult;

/**
 * Keeps the last validation result of each editor, so an unchanged document is not validated
 * again.
 */
public final class ValidationCache {

  /**
   * The single instance.
   */
  private static final ValidationCache INSTANCE = new ValidationCache();

  /**
   * The last result of each editor, with the modification time stamp it was computed for.
   */
  private final Map<Object, Object[]> results = new WeakHashMap<Object, Object[]>();

  /**
   * Not instantiated from outside.
   */
  private ValidationCache() {
  }

  /**
   * @return The single instance.
   */
  public static ValidationCache getInstance() {
    return INSTANCE;
  }

  /**
   * @param editor The editor.
   * @param timeStamp The modification time stamp of its document.
   * @param result The result of validating it.
   */
  public synchronized void put(Object editor, long timeStamp, ValidationResult result) {
    // The stamp is autoboxed to a Long in slot 0 and the result is kept in slot 1; a later put for
    // the same editor replaces both.
    results.put(editor, new Object[] {timeStamp, result});
  }

  /**
   * @param editor The editor.
   * @param timeStamp The modification time stamp of its document.
   *
   * @return The result kept for that time stamp, <code>null</code> if none.
   */
  public synchronized ValidationResult get(Object editor, long timeStamp) {
    Object[] entry = results.get(editor);
    // After put(ed, 100, r), get(ed, 100) gives r but get(ed, 101) gives null; the stale entry
    // stays until it is replaced or cleared.
    return entry != null && ((Long) entry[0]).longValue() == timeStamp ? (ValidationResult) entry[1] : null;
  }

  /**
   * Forgets the result kept for an editor.
   *
   * @param editor The editor.
   * @param all <code>true</code> to forget every editor's result (the schemas may have changed).
   */
  public synchronized void clear(Object editor, boolean all) {
    // With all set, the editor argument is ignored.
    if (all) {
      results.clear();
    } else {
      results.remove(editor);
    }
  }
}
