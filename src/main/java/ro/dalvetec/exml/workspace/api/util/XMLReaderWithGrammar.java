/*
 * An immutable pair of a SAX reader and its grammar cache. The cache is typed as Object, so the
 * next reader that reuses it must know its real type. Both values are stored by reference exactly
 * as given.
 */
package ro.dalvetec.exml.workspace.api.util;

import org.xml.sax.XMLReader;

/**
 * An XML reader, with the cache of the grammars (DTDs) it loaded, to hand to the next reader.
 */
public class XMLReaderWithGrammar {

  /** The reader. */
  private final XMLReader xmlReader;
  /** The cache of the grammars. */
  private final Object grammarCache;

  /**
   * Constructor.
   *
   * @param xmlReader The reader.
   * @param grammarCache The cache of the grammars.
   */
  public XMLReaderWithGrammar(XMLReader xmlReader, Object grammarCache) {
    this.xmlReader = xmlReader;
    this.grammarCache = grammarCache;
  }

  /** @return The reader. */
  public XMLReader getXmlReader() {
    return xmlReader;
  }

  /** @return The cache of the grammars, to hand to the next reader. */
  public Object getGrammarCache() {
    return grammarCache;
  }
}
