/*
 * Answers key-space queries (keys, enumeration definitions, reltable links, key-scope contexts,
 * copy-to mappings) from a settable DocumentContext when one is set, and from the default
 * ContextKeyManager otherwise. The delegate is mutable state read by each query, so callers set it
 * before querying and can set it back to null to return to default behaviour. The two
 * key-definition lookups always go to the default manager, whether or not a delegate is set.
 */
package ro.dalvetec.ecss.dita;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import ro.dalvetec.ecss.dita.keyspace.context.DocumentContext;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.dita.reference.reltable.RelLink;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;

/**
 * Delegates requests for information to the current context object
 */
public class DelegatingKeyManager2 extends ContextKeyManager {
	/**
	 * Null until setDelegate is called; while null, each delegated query goes to defaultManager
	 * together with its URL argument.
	 */
	private DocumentContext delegate;
	private final ContextKeyManager defaultManager;
	
	public DelegatingKeyManager2() {
		delegate = null;
		// Captured once at construction, so this instance keeps using the manager returned at that
		// moment.
		this.defaultManager = ContextKeyManager.getDefault();
	}
	
	/**
	 * Set the delegate to use for info
	 */
	public void setDelegate(DocumentContext delegate) {
		this.delegate = delegate;
	}
	
  @Override
  public LinkedHashMap<String, KeyInfo> getKeys(URL mapUrl) {
		// With a delegate set, mapUrl is ignored and the context answers for its own document.
		return delegate != null
			? delegate.getKeys()
			: defaultManager.getKeys(mapUrl);
	}

  @Override
  public LinkedHashSet<EnumerationDefInfo> getEnumerationDefs(URL mapUrl) {
		return delegate != null
			? delegate.getEnumerationDefs()
			: defaultManager.getEnumerationDefs(mapUrl);
	}

  @Override
  public List<RelLink> getReltableRelationships(URL mapUrl) { 
    return delegate != null ? delegate.getReltableRelationships() : defaultManager.getReltableRelationships(mapUrl);
  }

  @Override
  public LinkedHashMap<URL, List<Stack<Set<String>>>> getURLKeyScopeContexts(URL contextUrl){
    return delegate != null
        ? delegate.getURLKeyScopeContexts()
        : defaultManager.getURLKeyScopeContexts(contextUrl);
  }

  /**
   * Unlike the other queries, this one never consults the delegate.
   */
  @Override
  public KeyInfo getKeyDefinitionForTarget(URL contextUrl, URL targetUrl) {
    return defaultManager.getKeyDefinitionForTarget(contextUrl, targetUrl);
  }

  @Override
  public KeyInfo getKeyDefinitionForKeyName(URL contextUrl, String keyName) {
    return defaultManager.getKeyDefinitionForKeyName(contextUrl, keyName);
  }

  @Override
  public LinkedHashMap<URL, URL> getCopyToMapping(URL targetURL) {
    return delegate != null
        ? delegate.getCopyToMapping()
        : defaultManager.getCopyToMapping(targetURL);
  }
	
}
