/*
 * Adapts an Author document to the profiling context. Its system ID is parsed once into a URL,
 * which both decides whether the context is available and keys the lookup of subject scheme
 * enumerations in the keys manager.
 */
package ro.dalvetec.ecss.conditions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

import ro.dalvetec.ecss.dita.KeysManagerBase;
import ro.dalvetec.ecss.dita.KeysManagerProvider;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;

/**
 * The profiling context of a document open in Author mode: its location and the names the subject
 * scheme of its root map binds values to.
 */
public class AuthorDocumentProfilingContext implements ProfilingDocumentContext {

  /**
   * The document.
   */
  private final AuthorDocument document;

  /**
   * The location of the document, <code>null</code> if it has none.
   */
  private final URL location;

  /**
   * @param document The Author document.
   */
  public AuthorDocumentProfilingContext(AuthorDocument document) {
    this.document = document;
    URL url = null;
    if (document != null && document.getSystemID() != null) {
      try {
        // A system ID that is not a valid URL leaves the location null, and then isAvailable
        // returns false.
        url = new URL(document.getSystemID());
      } catch (MalformedURLException e) {
        // No location.
      }
    }
    this.location = url;
  }

  /**
   * The document type name is not kept by the Author document.
   */
  @Override
  public String getDocumentTypeName() {
    return null;
  }

  @Override
  public URL getEditorLocation() {
    return location;
  }

  /**
   * The attribute names the subject scheme of the keys manager binds values to.
   */
  @Override
  public Set<String> getEnumerationNames() {
    KeysManagerBase keysManager = KeysManagerProvider.getKeysManager();
    // The keys manager is fetched on each call, so the names follow the current key space. With no
    // manager or no definitions the result is null, not an empty set.
    Set<EnumerationDefInfo> defs = keysManager != null ? keysManager.getEnumerationDefs(location) : null;
    if (defs == null) {
      return null;
    }
    // Several definitions for one attribute give a single name, and the set keeps the order in
    // which names were first seen.
    Set<String> names = new LinkedHashSet<>();
    for (EnumerationDefInfo def : defs) {
      names.add(def.getAttributeName());
    }
    return names;
  }

  @Override
  public boolean isAvailable() {
    return document != null && location != null;
  }
}
