/*
 * Applies the extension rules of document types: a type extends another when its extension patch
 * names the other's extension ID. isUsable walks that chain of bases, and replaceExtensionId
 * rewrites the patches when an ID changes. getDeleteConfirmationMessage names the types that
 * extend the one being deleted.
 */
package ro.dalvetec.xml;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.persistance.patcher.PersistentObjectPOPatch;
import ro.dalvetec.i18n.I18nManager;

/**
 * Rules over the document types that extend other document types: an extension names its base
 * by the base's extension ID.
 */
public class DocumentTypeUtil {

  private DocumentTypeUtil() {
  }

  /**
   * @param type A document type.
   * @return The extension ID of the type it extends, <code>null</code> when it extends none.
   */
  private static String baseId(DocumentTypePO type) {
    // A type without an extension patch extends nothing.
    PersistentObjectPOPatch patch = type.getExtensionPatch();
    return patch != null ? patch.getPatchedOriginalDocumentTypePOKey() : null;
  }

  /**
   * A document type is usable when it extends no type, or when the type it extends is among the
   * document types and is usable itself.
   *
   * @param type     The document type.
   * @param allTypes All the document types.
   * @return <code>true</code> if the type can be used.
   */
  public static boolean isUsable(DocumentTypePO type, List<DocumentTypePO> allTypes) {
    // Follows the chain of bases; the seen set stops the walk on a cycle such as A extends B
    // extends A.
    Set<DocumentTypePO> seen = new HashSet<DocumentTypePO>();
    DocumentTypePO current = type;
    while (current != null) {
      if (!seen.add(current)) {
        // The extensions make a cycle.
        return false;
      }
      String base = baseId(current);
      if (base == null) {
        return true;
      }
      DocumentTypePO found = null;
      for (DocumentTypePO candidate : allTypes) {
        // The identity check keeps a type from being matched as its own base; when two types share
        // an extension ID, the first in the list wins.
        if (candidate != current && base.equals(candidate.getExtensionID())) {
          found = candidate;
          break;
        }
      }
      current = found;
    }
    // Reached when a base ID matches no other type.
    return false;
  }

  /**
   * Makes the extensions of a type name its new extension ID.
   *
   * @param types The document types.
   * @param oldId The former extension ID.
   * @param newId The new extension ID.
   */
  public static void replaceExtensionId(DocumentTypePO[] types, String oldId, String newId) {
    // A null or unchanged ID needs no change.
    if (oldId == null || oldId.equals(newId)) {
      return;
    }
    for (DocumentTypePO type : types) {
      if (oldId.equals(baseId(type))) {
        // getExtensionPatch is not null here, because baseId returned a non-null key from it.
        type.getExtensionPatch().setExtendedPersistentObjectKey(newId);
      }
    }
  }

  /**
   * @param type     The document type to delete.
   * @param allTypes All the document types.
   * @return The question asked before deleting the type, naming the types that extend it.
   */
  public static String getDeleteConfirmationMessage(DocumentTypePO type, DocumentTypePO[] allTypes) {
    // The translated text is a MessageFormat pattern filled with the type's name.
    String message = MessageFormat.format(
        I18nManager.getTranslator().getString("Delete_document_type_confirmation"), type.getName());
    List<String> extensions = new ArrayList<String>();
    String id = type.getExtensionID();
    for (DocumentTypePO other : allTypes) {
      // A type without an extension ID cannot be named as a base, so no names are added.
      if (other != type && id != null && id.equals(baseId(other))) {
        extensions.add(other.getName());
      }
    }
    if (!extensions.isEmpty()) {
      // Example: if types X and Y extend the deleted type, a second line is built from X, Y.
      message += "\n" + MessageFormat.format(
          I18nManager.getTranslator().getString("Document_type_extended_by"), String.join(", ", extensions));
    }
    return message;
  }
}
