/*
 * Reads RELAX NG compact syntax by giving the base reader a namespace-aware DOM to walk. The
 * compact schema reader checks the schema first. readSchemaDocument then has Jing parse the
 * compact text into a pattern and dumps that pattern as XML text, so the inherited walk over
 * define, ref and element works unchanged.
 */
package ro.dalvetec.contentcompletion.xml.relaxng;

import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import com.thaiopensource.datatype.DatatypeLibraryLoader;
import com.thaiopensource.relaxng.parse.compact.CompactParseable;
import com.thaiopensource.relaxng.pattern.Pattern;
import com.thaiopensource.relaxng.pattern.PatternDumper;
import com.thaiopensource.relaxng.pattern.SchemaBuilderImpl;
import com.thaiopensource.relaxng.pattern.SchemaPatternBuilder;
import com.thaiopensource.resolver.BasicResolver;
import com.thaiopensource.resolver.Input;
import com.thaiopensource.validate.SchemaReader;
import com.thaiopensource.validate.rng.CompactSchemaReader;

import ro.dalvetec.contentcompletion.xml.relaxng.attributes.AttributeProvider;
import ro.dalvetec.contentcompletion.xml.relaxng.attributes.DefaultAttributeProvider;

/**
 * Reads RELAX NG schemas in the compact syntax. The schemas are checked with Jing; their elements
 * are collected from the XML syntax of the simplified schema Jing reads (which keeps no
 * annotations, so no default values).
 */
public class RelaxNgCompactGrammarSource extends AbstractSchemaReader {

  /**
   * Constructor.
   */
  public RelaxNgCompactGrammarSource() {
    // Datatypes of attribute values are not read for compact schemas.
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

  /**
   * The compact syntax is read by Jing into its simplified pattern, written back in the XML syntax.
   */
  @Override
  protected Document readSchemaDocument(URL url) throws Exception {
    Input input = new Input();
    input.setUri(url.toExternalForm());
    // The schema was checked before, so its errors are not reported again.
    ErrorHandler errorHandler = new DefaultHandler();
    Pattern pattern = SchemaBuilderImpl.parse(
        new CompactParseable<>(input, BasicResolver.getInstance(), errorHandler), errorHandler,
        new DatatypeLibraryLoader(), new SchemaPatternBuilder(), false);
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    // The dumped text has no system id, but collect still receives the .rnc URL as its base for
    // resolving hrefs.
    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(PatternDumper.toString(pattern))));
  }
}
