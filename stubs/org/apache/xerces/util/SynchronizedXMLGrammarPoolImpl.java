/*
 * Stands in for the product's patched Xerces class org.apache.xerces.util.SynchronizedXMLGrammarPoolImpl,
 * which the xercesImpl jar on Maven Central lacks: a grammar pool that can be shared by threads.
 * It hands on to the served XMLGrammarPoolImpl, whose methods lock the grammar table, and locks
 * the whole pool for the calls that read or change it as a set.
 */
package org.apache.xerces.util;

import org.apache.xerces.xni.grammars.Grammar;

/**
 * A grammar pool shared by threads.
 */
public class SynchronizedXMLGrammarPoolImpl extends XMLGrammarPoolImpl {

  @Override
  public synchronized Grammar[] retrieveInitialGrammarSet(String grammarType) {
    return super.retrieveInitialGrammarSet(grammarType);
  }

  @Override
  public synchronized void cacheGrammars(String grammarType, Grammar[] grammars) {
    super.cacheGrammars(grammarType, grammars);
  }

  @Override
  public synchronized void clear() {
    super.clear();
  }
}
