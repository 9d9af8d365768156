/*
 * Builds completion elements from DTDs. For each DTD URL it parses a tiny document whose DOCTYPE
 * points at that DTD, so a SAX parser reports the DTD's element and attribute declarations to the
 * inner Collector. The Collector fills one insertion-ordered map of elements by name, shared by
 * all the URLs of a load. getElements hands out a fresh list of the map's values and stays empty
 * until loadGrammars has run.
 */
package ro.dalvetec.contentcompletion.xml.dtd;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.contentcompletion.xml.CIAttribute;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.GrammarSource;
import ro.dalvetec.ecss.extensions.api.link.IDTypeRecognizer;

/**
 * Reads the element and attribute declarations of DTDs.
 */
public class DtdGrammarSource implements GrammarSource {

  /**
   * The elements read, by name.
   */
  private final Map<String, CIElement> elements = new LinkedHashMap<String, CIElement>();

  @Override
  public void loadGrammars(URL[] grammarURLs, String publicId, String systemId, String rootElement) throws Exception {
    // Cleared once per load, not once per URL: the declarations of several DTDs merge, and an
    // element declared in two of them collects the attributes of both.
    elements.clear();
    for (URL url : grammarURLs) {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(false);
      XMLReader reader = factory.newSAXParser().getXMLReader();
      Collector collector = new Collector();
      // The standard SAX2 declaration-handler property is what delivers elementDecl and
      // attributeDecl; the content handler sees only the dummy root element.
      reader.setProperty("http://xml.org/sax/properties/declaration-handler", collector);
      reader.setContentHandler(collector);
      // A document whose external subset is the DTD: parsing it reports the declarations.
      String doc = "<!DOCTYPE dtd-root SYSTEM \"" + url.toExternalForm() + "\"><dtd-root/>";
      InputSource in = new InputSource(new StringReader(doc));
      in.setSystemId(url.toExternalForm());
      reader.parse(in);
    }
  }

  /**
   * @param name An element name.
   * @return Its element, created when needed.
   */
  private CIElement element(String name) {
    // Creates an element on its first mention, whether by an element or an attribute declaration,
    // so an attribute list declared before its element still lands on it. Map order is
    // first-mention order.
    return elements.computeIfAbsent(name, n -> {
      CIElement e = new CIElement(n, null, null);
      e.setAttributes(new ArrayList<CIAttribute>());
      return e;
    });
  }

  /**
   * Collects the declarations.
   */
  private class Collector extends DefaultHandler implements DeclHandler {
    @Override
    public void elementDecl(String name, String model) {
      element(name);
    }

    @Override
    public void attributeDecl(String eName, String aName, String type, String mode, String value) {
      List<String> values = null;
      if (type != null && type.startsWith("(")) {
        // Enumerated types arrive as a parenthesised list: "(yes|no)" loses its first and last
        // characters and splits on the bar into [yes, no]. The copy into an ArrayList makes the
        // fixed-size list from Arrays.asList resizable.
        values = new ArrayList<String>(Arrays.asList(type.substring(1, type.length() - 1).split("\\|")));
      }
      element(eName).getAttributes().add(new CIAttribute(aName, "#REQUIRED".equals(mode), "#FIXED".equals(mode),
          value, values));
    }

    @Override
    public void internalEntityDecl(String name, String value) {
      // Entities are not completion items.
    }

    @Override
    public void externalEntityDecl(String name, String publicId, String systemId) {
      // Entities are not completion items.
    }
  }

  @Override
  public List<CIElement> getElements() {
    return new ArrayList<CIElement>(elements.values());
  }

  @Override
  public IDTypeRecognizer getIDTypeRecognizer() {
    return null;
  }

  @Override
  public boolean isDisposed() {
    return false;
  }
}
