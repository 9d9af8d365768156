/*
 * Computes and applies field-level patches between two persistent objects by reflection.
 * createPatch walks the saved fields of the modified object and turns each value into text:
 * strings stay as they are and other values become XML through PersistenceSerializer. It records a
 * PatchPO for each field whose text differs from the base's, and returns a clone of the modified
 * object carrying those entries. applyPatch clones the expanded base, writes back each patched
 * field by reading its text with the same serializer, and attaches a copy of the extension's
 * patch. Both sides use fields(), so the fields that are compared are the same fields that get
 * patched.
 */
package ro.dalvetec.exml.editor.persistance.patcher;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ro.dalvetec.exml.options.PersistenceSettings;
import ro.dalvetec.options.ExternalPersistentObject;
import ro.dalvetec.options.PersistenceSerializer;
import ro.dalvetec.options.PersistentObject;

/**
 * Makes and applies the patches of framework extensions: an extension keeps only the fields it
 * changes from its base, each as a patch (the field name and the value, text for text fields and
 * XML for the others).
 */
public final class DocumentTypePatcher {

  /**
   * The fields that are never patched.
   */
  private static final List<String> NOT_PATCHED = Arrays.asList("extensionPatch", "storeLocation");

  private DocumentTypePatcher() {
  }

  /**
   * @param base The base.
   * @param modified The base with the changes of the extension.
   *
   * @return A copy of the modified object holding the patch of the fields that differ from the base.
   *
   * @throws IllegalArgumentException If a field cannot be read or written as XML.
   */
  public static Object createPatch(PersistentObject base, PersistentObject modified) {
    // Entries follow the order of fields(), which lists the declared class's fields before those
    // of its superclasses.
    List<PatchPO> patches = new ArrayList<>();
    try {
      for (Field field : fields(modified.getClass(), modified)) {
        Object newValue = field.get(modified);
        // A field declared in a class the base is not an instance of has no value there, so it
        // counts as null. Example: such a field holding "x" gives old text null and new text "x",
        // so an entry is added.
        Object oldValue = field.getDeclaringClass().isInstance(base) ? field.get(base) : null;
        String newText = toText(newValue);
        // Comparing text rather than values means two values with the same XML count as equal even
        // if their class does not override equals. A field that is null on both sides compares
        // null to null and adds no entry.
        if (!Objects.equals(toText(oldValue), newText)) {
          patches.add(new PatchPO(field.getName(), newText));
        }
      }
    } catch (Exception e) {
      // Any reflection or serialization failure aborts the whole comparison, and no partial patch
      // is returned.
      throw new IllegalArgumentException("Cannot compare the document types: " + e.getMessage(), e);
    }
    // The patch goes on a clone, so the caller's modified object is not changed. An object that is
    // not an ExternalPersistentObject is returned as a plain clone, and the computed entries are
    // not attached to it. The key of the extended object is left null here.
    Object result = modified.clone();
    if (result instanceof ExternalPersistentObject) {
      ((ExternalPersistentObject) result).setExtensionPatch(
          new PersistentObjectPOPatch(null, patches.toArray(new PatchPO[0])));
    }
    return result;
  }

  /**
   * @param base The base, as stored.
   * @param expandedBase The base with its references resolved.
   * @param extension The extension holding the patch.
   *
   * @return A copy of the expanded base with the patched fields of the extension, holding its patch.
   *
   * @throws IllegalArgumentException If a patched value cannot be read.
   */
  public static Object applyPatch(PersistentObject base, PersistentObject expandedBase,
      PersistentObject extension) {
    PersistentObject result = (PersistentObject) expandedBase.clone();
    PersistentObjectPOPatch patch = extension instanceof ExternalPersistentObject
        ? ((ExternalPersistentObject) extension).getExtensionPatch() : null;
    // An extension with no patch, or with a null entry array, yields a plain clone of the expanded
    // base.
    if (patch != null && patch.getPatches() != null) {
      for (PatchPO patchPO : patch.getPatches()) {
        // Each entry is matched by simple field name. An entry that matches no saved field is
        // skipped. A name declared in both a class and a superclass matches both fields, and both
        // are set.
        for (Field field : fields(result.getClass(), result)) {
          if (field.getName().equals(patchPO.getFieldPath())) {
            try {
              // The field's declared type decides the decoding. A String field takes the text as
              // it is, other types are read back from XML, and a null text sets null.
              field.set(result, fromText(patchPO.getValue(), field.getType()));
            } catch (Exception e) {
              throw new IllegalArgumentException("Cannot apply the patch of " + patchPO.getFieldPath()
                  + ": " + e.getMessage(), e);
            }
          }
        }
      }
    }
    // The attached patch is a deep clone, so later changes to the result's patch leave the
    // extension's patch untouched.
    if (result instanceof ExternalPersistentObject && patch != null) {
      ((ExternalPersistentObject) result).setExtensionPatch((PersistentObjectPOPatch) patch.clone());
    }
    return result;
  }

  /**
   * @return The fields that are saved, of the class and its superclasses.
   */
  private static List<Field> fields(Class<?> type, PersistentObject object) {
    // Fields the object reports as not persistent are excluded, along with static, transient and
    // NOT_PATCHED fields. A null array means no extra exclusions.
    List<String> notPersistent = object.getNotPersistentFieldNames() != null
        ? Arrays.asList(object.getNotPersistentFieldNames()) : new ArrayList<>();
    List<Field> fields = new ArrayList<>();
    // Walks from the given class up to, but not including, Object, so inherited fields are
    // included.
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        int m = field.getModifiers();
        if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !NOT_PATCHED.contains(field.getName())
            && !notPersistent.contains(field.getName())) {
          // Makes private fields readable and writable for the field.get and field.set calls in
          // both patch methods.
          field.setAccessible(true);
          fields.add(field);
        }
      }
    }
    return fields;
  }

  /**
   * @return The value as text: itself for a text, XML for the others, <code>null</code> for none.
   */
  private static String toText(Object value) throws Exception {
    // Null and String values pass through unchanged, so for a text field the patch text is the
    // value itself.
    if (value == null || value instanceof String) {
      return (String) value;
    }
    StringWriter writer = new StringWriter();
    new PersistenceSerializer(PersistenceSettings.DEFAULT_SETTINGS).writeObject(value, writer, true);
    return writer.toString();
  }

  /**
   * @return The value of a field read from its text.
   */
  private static Object fromText(String text, Class<?> type) throws Exception {
    // Mirrors toText: null stays null, text fields take the text as stored, and anything else is
    // parsed as XML.
    if (text == null || type == String.class) {
      return text;
    }
    return new PersistenceSerializer(PersistenceSettings.DEFAULT_SETTINGS).readObject(new StringReader(text));
  }
}
