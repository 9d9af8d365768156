/*
 * Reads a style guide XML file into StyleGuideAnnotation objects keyed by element name. A SAX
 * reader without validation is given a content handler that looks at every start tag. The document
 * is then parsed through SecureXMLReader. Matching annotations are put into the caller's map as
 * they are found, so the map may be partly filled if parsing fails midway.
 */
package ro.dalvetec.ecss.webapp.styleguide;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import ro.dalvetec.basic.xml.parser.ContentHandlerAdapter;
import ro.dalvetec.contentcompletion.xml.styleguide.StyleGuideAnnotation;
import ro.dalvetec.xml.parser.ParserCreator;
import ro.dalvetec.xml.parser.SecureXMLReader;

/**
 * Reads a style guide file: <code>&lt;annotation element="p" inline="..." block="..."/&gt;</code>
 * entries, one for each element, under any root.
 */
public class StyleGuideReader {

  /**
   * Reads the annotations of a style guide.
   *
   * @param systemId The style guide location.
   * @param elementNames The elements to read, <code>null</code> for all.
   * @param annotations Filled with the annotations, by element name.
   * @throws IOException Cannot read the file.
   * @throws SAXException The file is not well-formed.
   * @throws ParserConfigurationException Cannot create the parser.
   */
  public void readStyleGuide(String systemId, Set<String> elementNames,
      Map<String, StyleGuideAnnotation> annotations)
      throws IOException, SAXException, ParserConfigurationException {
    // A non-validating reader, so the style guide needs no DTD or schema to be read.
    XMLReader reader = ParserCreator.newXRNoValidFakeResolver();
    reader.setContentHandler(new ContentHandlerAdapter() {
      @Override
      public void startElement(String uri, String localName, String qName, Attributes atts)
          throws SAXException {
        // The "element" attribute is read before the tag name is checked, but only an "annotation"
        // tag uses it.
        String element = atts.getValue("element");
        // Only the local name is compared, so an annotation tag in any namespace, at any depth,
        // counts. A null filter accepts every element.
        if ("annotation".equals(localName) && element != null
            && (elementNames == null || elementNames.contains(element))) {
          // A later annotation for the same element replaces an earlier one. A missing inline or
          // block attribute reaches the constructor as null, because Attributes.getValue returns
          // null for absent attributes.
          annotations.put(element,
              new StyleGuideAnnotation(element, atts.getValue("inline"), atts.getValue("block")));
        }
      }
    });
    // The handler fills the map during this call, so the map is complete only once it returns
    // without an exception.
    SecureXMLReader.parse(reader, systemId);
  }
}
