package ro.dalvetec.contentcompletion.xml.relaxng;

import com.thaiopensource.validate.SchemaReader;
import com.thaiopensource.validate.rng.CompactSchemaReader;

import ro.dalvetec.contentcompletion.xml.relaxng.attributes.AttributeProvider;
import ro.dalvetec.contentcompletion.xml.relaxng.attributes.DefaultAttributeProvider;

/**
 * Reads RELAX NG schemas in the compact syntax. The schemas are checked with Jing; their elements
 * are not collected, since the compact syntax is not XML.
 */
public class RelaxNgCompactGrammarSource extends AbstractSchemaReader {

  /**
   * Constructor.
   */
  public RelaxNgCompactGrammarSource() {
    super(false);
  }

  @Override
  protected SchemaReader getSchemaReader() {
    return CompactSchemaReader.getInstance();
  }

  @Override
  protected AttributeProvider createAttributeProvider(boolean useDatatypes) {
    return new DefaultAttributeProvider(useDatatypes);
  }

  @Override
  protected boolean isXmlSyntax() {
    return false;
  }
}
