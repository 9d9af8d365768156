package ro.dalvetec.ecss.dita.validation.context;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;

/**
 * What the validation of a DITA document knows of its map context: the subject scheme
 * enumerations, the key definitions and the paths the document is referred through.
 */
public interface DocumentContext {

  /**
   * @return The subject scheme enumeration definitions, or null.
   */
  LinkedHashSet<EnumerationDefInfo> getEnumerationDefs();

  /**
   * @return The key definitions by key name, or null.
   */
  LinkedHashMap<String, KeyInfo> getKeyDefs();

  /**
   * @return For each document, the stacks of element names it is referred through, or null.
   */
  LinkedHashMap<URL, List<Stack<Set<String>>>> getPathStacks();
}
