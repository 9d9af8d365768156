/*
 * Gathers every XML Schema grammar held in a Xerces grammar pool and merges them into one XSModel,
 * or gives null when the pool holds none.
 */
package ro.dalvetec.contentcompletion.xml.schema;

import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.impl.xs.XSModelImpl;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xs.XSModel;

/**
 * Builds one schema model from all the XML Schema grammars kept in a grammar pool.
 */
public class SchemaModelLoader {
  /**
   * @param pool The grammar pool.
   * @return The model of its XML Schema grammars, <code>null</code> when it has none.
   */
  public XSModel loadModel(XMLGrammarPool pool) {
    Grammar[] grammars = pool.retrieveInitialGrammarSet(XMLGrammarDescription.XML_SCHEMA);
    if (grammars == null || grammars.length == 0) {
      return null;
    }
    SchemaGrammar[] schemaGrammars = new SchemaGrammar[grammars.length];
    for (int i = 0; i < grammars.length; i++) {
      // Assumes every grammar returned for the XML Schema type is a SchemaGrammar.
      schemaGrammars[i] = (SchemaGrammar) grammars[i];
    }
    // One model over all grammars, so components of every namespace are seen together.
    return new XSModelImpl(schemaGrammars);
  }
}
