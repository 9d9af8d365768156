/*
 * Describes the completion position by its stack of enclosing elements and derives from it the
 * namespace prefixes in scope. The default getPrefixNamespaceMapping walks the stack from the root
 * inward and records every xmlns declaration found on ContextElement entries.
 */
package ro.dalvetec.contentcompletion.xml;

import java.util.Map;
import java.util.Stack;

import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * The place in a document a content completion question is about.
 */
public interface Context {
  /**
   * @return The elements from the root to the place, the root at index 0.
   */
  Stack getElementStack();

  /**
   * @return The namespace prefixes in scope at the place: those declared by the attributes of the
   *         elements of the stack, the inner ones last.
   */
  default ProxyNamespaceMapping getPrefixNamespaceMapping() {
    ProxyNamespaceMapping mapping = new ProxyNamespaceMapping();
    Stack stack = getElementStack();
    // A null stack yields an empty mapping, and stack entries that are not ContextElement are
    // skipped.
    if (stack != null) {
      for (Object o : stack) {
        if (o instanceof ContextElement) {
          for (Map.Entry<String, String> att : ((ContextElement) o).getAttributes().entrySet()) {
            // A plain xmlns attribute maps the empty prefix, which is the default namespace;
            // xmlns:xs="u" maps the prefix xs to u.
            if ("xmlns".equals(att.getKey())) {
              mapping.addMapping("", att.getValue());
            } else if (att.getKey().startsWith("xmlns:")) {
              mapping.addMapping(att.getKey().substring("xmlns:".length()), att.getValue());
            }
          }
        }
      }
    }
    return mapping;
  }
}
