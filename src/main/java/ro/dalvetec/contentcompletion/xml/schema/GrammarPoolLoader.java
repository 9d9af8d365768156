/*
 * Loads one XML Schema and what it imports and includes through a new Xerces XMLSchemaLoader bound
 * to a caller's grammar pool. The loader takes grammars from that pool before reading them and
 * stores new ones in it, so calls sharing one pool read each shared import once. Nothing is kept
 * between calls except through the pools passed in.
 */
package ro.dalvetec.contentcompletion.xml.schema;

import java.io.IOException;
import java.util.Map;

import org.apache.xerces.impl.Constants;
import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.xml.sax.InputSource;

import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * Parses XML Schema grammars into a grammar pool, so that grammars already read (imports shared
 * by several schemas) are read once.
 */
public final class GrammarPoolLoader {
  private GrammarPoolLoader() {
  }

  /**
   * Parses a schema, with what it imports and includes, into a grammar pool.
   *
   * @param pool The pool that receives the grammars and gives those already read.
   * @param source The schema.
   * @param parentPool A pool read before the first one, <code>null</code> for none.
   * @param parserSettings Xerces features to set, by name, <code>null</code> for none.
   * @param errorHandler Receives the problems of the schema, <code>null</code> for none.
   * @param entityResolver Resolves the imported schemas, <code>null</code> for the locations given.
   * @param fullChecking <code>true</code> for full schema constraint checking.
   * @param expectedNamespace The target namespace expected, <code>null</code> for any.
   * @param version The XML Schema version (the parser reads version 1.0).
   * @return The grammar read, <code>null</code> if none.
   * @throws IOException When the schema cannot be read.
   */
  public static Grammar parseGrammars(XMLGrammarPool pool, InputSource source, XMLGrammarPool parentPool,
      Map<String, Boolean> parserSettings, XMLErrorHandler errorHandler, XMLEntityResolver entityResolver,
      boolean fullChecking, String expectedNamespace, XsdVersion version) throws IOException {
    XMLSchemaLoader loader = new XMLSchemaLoader();
    // Binding the pool through the loader property makes the pool both the source of grammars
    // already read and the store for new ones.
    loader.setProperty(Constants.XERCES_PROPERTY_PREFIX + Constants.XMLGRAMMAR_POOL_PROPERTY, pool);
    if (errorHandler != null) {
      // With null, the loader keeps its own error handler.
      loader.setErrorHandler(errorHandler);
    }
    if (entityResolver != null) {
      loader.setEntityResolver(entityResolver);
    }
    // Set before parserSettings, so a setting with the same feature name overrides this value.
    loader.setFeature(Constants.XERCES_FEATURE_PREFIX + Constants.SCHEMA_FULL_CHECKING, fullChecking);
    if (parserSettings != null) {
      for (Map.Entry<String, Boolean> feature : parserSettings.entrySet()) {
        loader.setFeature(feature.getKey(), feature.getValue());
      }
    }
    if (parentPool != null) {
      // Copies the parent pool's initial schema grammars into the target pool before loading, so
      // their namespaces come from it instead of being read again.
      Grammar[] parents = parentPool.retrieveInitialGrammarSet(XMLGrammarDescription.XML_SCHEMA);
      if (parents != null && parents.length > 0) {
        pool.cacheGrammars(XMLGrammarDescription.XML_SCHEMA, parents);
      }
    }
    XMLInputSource input = new XMLInputSource(source.getPublicId(), source.getSystemId(), null);
    // A character stream wins over a byte stream, and the encoding applies only to bytes. With
    // neither stream, the system id alone tells Xerces where to read from.
    if (source.getCharacterStream() != null) {
      input.setCharacterStream(source.getCharacterStream());
    } else if (source.getByteStream() != null) {
      input.setByteStream(source.getByteStream());
      input.setEncoding(source.getEncoding());
    }
    return loader.loadGrammar(input);
  }
}
