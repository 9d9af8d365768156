package ro.dalvetec.ecss.dita;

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
 * Answers questions about the DITA key space of a context (a root map): the key definitions, the
 * subject scheme enumerations, the key scopes, the copy-to mapping and the relationship tables.
 */
public interface KeysManagerBase {

  /**
   * @param contextURL The context (a document or its root map), null for the current one.
   * @return The key definitions by key name, in definition order; may be null.
   */
  LinkedHashMap<String, KeyInfo> getKeys(URL contextURL);

  /**
   * @param contextURL The context, null for the current one.
   * @return The subject scheme enumeration definitions; may be null.
   */
  LinkedHashSet<EnumerationDefInfo> getEnumerationDefs(URL contextURL);

  /**
   * @param contextURL The context, null for the current one.
   * @return For each document, the key scope stacks it is referred in.
   */
  LinkedHashMap<URL, List<Stack<Set<String>>>> getURLKeyScopeContexts(URL contextURL);

  /**
   * @param contextURL The context, null for the current one.
   * @param target A target location.
   * @return The key definition that points to the target, or null.
   */
  KeyInfo getKeyDefinitionForTarget(URL contextURL, URL target);

  /**
   * @param contextURL The context, null for the current one.
   * @param keyName A key name.
   * @return The definition of the key, or null.
   */
  KeyInfo getKeyDefinitionForKeyName(URL contextURL, String keyName);

  /**
   * @param contextURL The context, null for the current one.
   * @return The copy-to targets by the location they copy.
   */
  LinkedHashMap<URL, URL> getCopyToMapping(URL contextURL);

  /**
   * @param contextURL The context, null for the current one.
   * @return The links given by the relationship tables of the maps.
   */
  List<RelLink> getReltableRelationships(URL contextURL);
}
