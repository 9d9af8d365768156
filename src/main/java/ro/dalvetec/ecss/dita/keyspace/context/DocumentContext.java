package ro.dalvetec.ecss.dita.keyspace.context;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.dita.reference.reltable.RelLink;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;

/**
 * The key space of one document context: its keys, subject scheme enumerations, relationship
 * tables, key scopes and copy-to mapping.
 */
public interface DocumentContext {

  /** @return The key definitions by key name. */
  LinkedHashMap<String, KeyInfo> getKeys();

  /** @return The subject scheme enumeration definitions. */
  LinkedHashSet<EnumerationDefInfo> getEnumerationDefs();

  /** @return The relationship table links. */
  List<RelLink> getReltableRelationships();

  /** @return For each document, the key scope stacks it is referred in. */
  LinkedHashMap<URL, List<Stack<Set<String>>>> getURLKeyScopeContexts();

  /** @return The copy-to targets by the location they copy. */
  LinkedHashMap<URL, URL> getCopyToMapping();
}
