/*
 * An extension patch: the key of the extended object plus an array of PatchPO entries. When
 * entries are added through putPatch, there is at most one per field path. putPatch and findPatch
 * give access by path over the plain array. clone copies each entry, so a cloned patch can be
 * changed without touching the original; DocumentTypePatcher.applyPatch relies on this.
 */
package ro.dalvetec.exml.editor.persistance.patcher;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.options.PersistentObject;

/**
 * The patch an extension stores instead of a full copy of the object it extends: the key of the
 * extended object and the fields that differ from it.
 */
public class PersistentObjectPOPatch implements PersistentObject, Cloneable {

  /**
   * The key (extension ID) of the extended object.
   */
  private String patchedOriginalDocumentTypePOKey;

  /**
   * The patched fields.
   */
  private PatchPO[] patches = new PatchPO[0];

  /**
   * Constructor.
   */
  public PersistentObjectPOPatch() {
  }

  /**
   * Constructor.
   *
   * @param extendedKey The key of the extended object.
   * @param patches The patched fields.
   */
  public PersistentObjectPOPatch(String extendedKey, PatchPO[] patches) {
    this.patchedOriginalDocumentTypePOKey = extendedKey;
    // The array is kept as given, not copied, and may be null; the other methods accept a null
    // array.
    this.patches = patches;
  }

  /**
   * @return The key (extension ID) of the extended object.
   */
  public String getPatchedOriginalDocumentTypePOKey() {
    return patchedOriginalDocumentTypePOKey;
  }

  /**
   * @param key The key (extension ID) of the extended object.
   */
  public void setExtendedPersistentObjectKey(String key) {
    this.patchedOriginalDocumentTypePOKey = key;
  }

  /**
   * @return The patched fields.
   */
  public PatchPO[] getPatches() {
    return patches;
  }

  /**
   * @param patches The patched fields.
   */
  public void setPatches(PatchPO[] patches) {
    this.patches = patches;
  }

  /**
   * Adds or replaces the patch of a field.
   *
   * @param patch The patch.
   */
  public void putPatch(PatchPO patch) {
    // Rebuilds the array: it keeps each entry with a different path and appends the new one, so a
    // replaced entry moves to the end. Example: [a, b, c] with b' put gives [a, c, b']. A null
    // array becomes a one-entry array. Each kept entry's own path is compared with equals, so an
    // existing entry with a null path throws.
    List<PatchPO> list = new ArrayList<PatchPO>();
    if (patches != null) {
      for (PatchPO p : patches) {
        if (!p.getFieldPath().equals(patch.getFieldPath())) {
          list.add(p);
        }
      }
    }
    list.add(patch);
    patches = list.toArray(new PatchPO[0]);
  }

  /**
   * @param fieldPath The path of a field.
   *
   * @return The patch of the field, <code>null</code> if the field is not patched.
   */
  public PatchPO findPatch(String fieldPath) {
    if (patches != null) {
      for (PatchPO p : patches) {
        // Returns the first entry whose path matches. The argument is the receiver of equals, so a
        // null argument throws, while entries with a null path never match.
        if (fieldPath.equals(p.getFieldPath())) {
          return p;
        }
      }
    }
    return null;
  }

  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    try {
      PersistentObjectPOPatch po = (PersistentObjectPOPatch) super.clone();
      if (patches != null) {
        // Each entry is cloned, so changing a value in the copy leaves the original's entries
        // untouched. A null array stays null, as copied by super.clone.
        po.patches = new PatchPO[patches.length];
        for (int i = 0; i < patches.length; i++) {
          po.patches[i] = (PatchPO) patches[i].clone();
        }
      }
      return po;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
