/*
 * Stand-in for the DITA key-space engine, which is not rebuilt here: the key manager of the DITA
 * Maps Manager. Without the engine no root map is gathered, so it answers with empty key
 * spaces (no keys, no enumerations, no scopes, no copy-to, no relationship tables).
 */
package ro.dalvetec.ecss.dita.keyspace;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import ro.dalvetec.ecss.dita.ContextKeyManager;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.dita.reference.reltable.RelLink;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;

/**
 * The key manager of the DITA Maps Manager, with an empty key space.
 */
public class KeySpaceManager extends ContextKeyManager {

  @Override
  public LinkedHashMap<String, KeyInfo> getKeys(URL contextURL) {
    return new LinkedHashMap<>();
  }

  @Override
  public LinkedHashSet<EnumerationDefInfo> getEnumerationDefs(URL contextURL) {
    return new LinkedHashSet<>();
  }

  @Override
  public LinkedHashMap<URL, List<Stack<Set<String>>>> getURLKeyScopeContexts(URL contextURL) {
    return new LinkedHashMap<>();
  }

  @Override
  public KeyInfo getKeyDefinitionForTarget(URL contextURL, URL target) {
    return null;
  }

  @Override
  public KeyInfo getKeyDefinitionForKeyName(URL contextURL, String keyName) {
    return null;
  }

  @Override
  public LinkedHashMap<URL, URL> getCopyToMapping(URL contextURL) {
    return new LinkedHashMap<>();
  }

  @Override
  public List<RelLink> getReltableRelationships(URL contextURL) {
    return new ArrayList<>();
  }
}
