/*
 * Wraps another context key manager and forwards every query to it unchanged, while watching the
 * key lookups for failures. getKeys, getKeyDefinitionForTarget and getKeyDefinitionForKeyName set
 * a flag when the delegate returns nothing, and hasMissingKeys reports that flag. The other
 * queries pass straight through and never touch it.
 */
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
 * Delegating context key manager.
 */
public class DelegatingKeyManager extends ContextKeyManager {
  /**
   * The delegate.
   */
  private ContextKeyManager delegate;
  
  /**
   * <code>true</code> if there were missing keys inquires.
   */
  private boolean missingKeys;
  
  /**
   * Constructor.
   * 
   * @param delegate The delegate.
   */
  public DelegatingKeyManager(ContextKeyManager delegate) {
    this.delegate = delegate;
    // The flag starts false and is only ever raised, so a fresh instance is the only way to start
    // again from no missing keys.
    missingKeys = false;
  }

  @Override
  public LinkedHashMap<String, KeyInfo> getKeys(URL contextURL) {
    LinkedHashMap<String, KeyInfo> keys = delegate.getKeys(contextURL);
    // The flag is sticky: once a lookup has come back empty, a later successful lookup does not
    // clear it.
    if (!missingKeys) {
      // A null map and an empty map both count as missing keys, so a context with no key
      // definitions at all is reported the same as a failed lookup.
      missingKeys = keys == null || keys.isEmpty();
    }
    return keys;
  }

  @Override
  public LinkedHashSet<EnumerationDefInfo> getEnumerationDefs(URL contextURL) {
    // Enumeration definitions, key scope contexts, copy-to mappings and reltable links are
    // forwarded without affecting the missing-keys flag.
    return delegate.getEnumerationDefs(contextURL);
  }

  @Override
  public LinkedHashMap<URL, List<Stack<Set<String>>>> getURLKeyScopeContexts(URL contextUrl) {
    return delegate.getURLKeyScopeContexts(contextUrl);
  }

  @Override
  public KeyInfo getKeyDefinitionForTarget(URL contextURL, URL target) {
    KeyInfo keyDefinitionForTarget = delegate.getKeyDefinitionForTarget(contextURL, target);
    if (!missingKeys) {
      // A null definition marks keys as missing. A found definition leaves an earlier true value
      // in place.
      missingKeys = keyDefinitionForTarget == null;
    }
    return keyDefinitionForTarget;
  }

  @Override
  public KeyInfo getKeyDefinitionForKeyName(URL contextURL, String keyName) {
    KeyInfo keyDefinitionForKeyName = delegate.getKeyDefinitionForKeyName(contextURL, keyName);
    if (!missingKeys) {
      missingKeys = keyDefinitionForKeyName == null;
    }
    return keyDefinitionForKeyName;
  }

  @Override
  public LinkedHashMap<URL, URL> getCopyToMapping(URL contextURL) {
    return delegate.getCopyToMapping(contextURL);
  }

  @Override
  public List<RelLink> getReltableRelationships(URL contextURL) {
    return delegate.getReltableRelationships(contextURL);
  }

  /**
   * @return {@code true} if there were missing keys inquires.
   */
  public boolean hasMissingKeys() {
    return missingKeys;
  }
}
