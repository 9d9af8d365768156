/*
 * Builds Xerces SAX parsers that can share a grammar pool between calls: the caller passes back
 * the pool returned with an earlier reader so loaded DTDs are reused. Each parser is namespace
 * aware and not validating, and uses the catalog entity resolver when one exists.
 */
package ro.dalvetec.exml.workspace.impl.xml;

import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.xml.sax.SAXException;

import ro.dalvetec.exml.workspace.api.util.XMLReaderWithGrammar;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Makes the XML readers of the workspace: namespace aware, not validating, resolving through the
 * catalogs, and sharing a pool of the DTDs they load so the next reader does not load them again.
 */
public class XMLReaderProvider {

  /**
   * @param grammarCache The cache returned with an earlier reader, <code>null</code> for a new one.
   *
   * @return The reader, with the cache to hand to the next one.
   *
   * @throws SAXException If the reader cannot be set up.
   */
  public XMLReaderWithGrammar newNonValidatingXMLReader(Object grammarCache) throws SAXException {
    // Null, or any object that is not an XMLGrammarPool, starts a new empty pool, so nothing
    // cached earlier is reused.
    XMLGrammarPool pool = grammarCache instanceof XMLGrammarPool ? (XMLGrammarPool) grammarCache
        : new XMLGrammarPoolImpl();
    // Each parser gets its own new symbol table; only the grammar pool is shared.
    SAXParser parser = new SAXParser(new SymbolTable(), pool);
    parser.setFeature("http://xml.org/sax/features/namespaces", true);
    parser.setFeature("http://xml.org/sax/features/validation", false);
    // Without a catalog resolver, no entity resolver is set on the parser.
    if (CatalogResolverFactory.getEntityResolver() != null) {
      parser.setEntityResolver(CatalogResolverFactory.getEntityResolver());
    }
    // The pool is returned with the reader so the caller can hand it to the next call.
    return new XMLReaderWithGrammar(parser, pool);
  }
}
