package ro.dalvetec.ecss.extensions.api.node;

/**
 * The prefix to namespace mappings in scope for an element.
 */
public interface NamespaceContext {

  /**
   * @return The namespaces in scope.
   */
  String[] getNamespaces();

  /**
   * @param namespace A namespace in scope.
   * @return The prefix bound to it, "" for the default namespace.
   */
  String getPrefixForNamespace(String namespace);
}
