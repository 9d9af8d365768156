/*
 * Wraps a node and a keys manager and hands out a DocumentContext. Its three lookups ask the keys
 * manager, using the node's base URL, for the subject scheme enumerations, the key definitions and
 * the key scope paths.
 */
package ro.dalvetec.ecss.conditions;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import ro.dalvetec.ecss.dita.ContextKeyManager;
import ro.dalvetec.ecss.dita.KeysManagerBase;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.dita.validation.context.DocumentContext;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;

/**
 * The map context of an Author node for profiling checks: the subject scheme enumerations, keys
 * and key scopes of the key space its document belongs to.
 */
public class NodeProfilingContext {

  private final AuthorNode node;
  private final KeysManagerBase keysManager;

  /**
   * Uses the key space of the DITA Maps Manager.
   *
   * @param node The node.
   */
  public NodeProfilingContext(AuthorNode node) {
    // The one-argument form takes its keys manager from ContextKeyManager.getDefault() when the
    // object is constructed.
    this(node, ContextKeyManager.getDefault());
  }

  /**
   * @param node The node.
   * @param keysManager The key space.
   */
  public NodeProfilingContext(AuthorNode node, KeysManagerBase keysManager) {
    this.node = node;
    this.keysManager = keysManager;
  }

  /**
   * @return The context of the node's document, read from the key space when asked.
   */
  public DocumentContext getContext() {
    // The base URL is read once, when the context is made, so a later change to the node's base is
    // not seen. A null node gives a null URL, which is still passed to the keys manager.
    final URL documentURL = node != null ? node.getXMLBaseURL() : null;
    return new DocumentContext() {
      // Each method asks the keys manager again on every call, so results follow the key space at
      // that moment. A null manager makes all three methods return null.
      @Override
      public LinkedHashSet<EnumerationDefInfo> getEnumerationDefs() {
        return keysManager != null ? keysManager.getEnumerationDefs(documentURL) : null;
      }

      @Override
      public LinkedHashMap<String, KeyInfo> getKeyDefs() {
        return keysManager != null ? keysManager.getKeys(documentURL) : null;
      }

      @Override
      public LinkedHashMap<URL, List<Stack<Set<String>>>> getPathStacks() {
        return keysManager != null ? keysManager.getURLKeyScopeContexts(documentURL) : null;
      }
    };
  }
}
