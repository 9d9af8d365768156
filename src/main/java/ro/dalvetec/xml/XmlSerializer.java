/*
 * Reads HTML from a SAX input source, repairs it with HtmlCleaner into a TagNode tree, sets or
 * removes the root "xmlns" attribute, and writes the tree back out as XHTML text. Every public
 * method calls clean and then write. clean opens the source as a reader, trying the character
 * stream, then the byte stream, then the system ID as a URL, and closes it when done. write uses
 * the flat serializer for a negative indent and the pretty one otherwise. The public methods
 * differ only in how they report a read failure: TransformerException, PrettyPrintException, or
 * the raw IOException.
 */
package ro.dalvetec.xml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.PrettyXmlSerializer;
import org.htmlcleaner.SimpleXmlSerializer;
import org.htmlcleaner.TagNode;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintException;

/**
 * Turns HTML (which may not be well-formed) into well-formed XHTML text.
 */
public class XmlSerializer {

  /**
   * The XHTML namespace.
   */
  private static final String XHTML_NS = "http://www.w3.org/1999/xhtml";

  /**
   * The class has only static methods, so it is never instantiated.
   */
  private XmlSerializer() {
  }

  /**
   * Serializes HTML as XHTML on a single indent level.
   *
   * @param source          The HTML.
   * @param xhtmlNamespace  <code>true</code> to put the elements in the XHTML namespace.
   * @param removeIds       <code>true</code> to drop the <code>id</code> attributes.
   * @return The XHTML, without an XML declaration.
   * @throws TransformerException When the HTML cannot be read.
   */
  public static String serialize(InputSource source, boolean xhtmlNamespace, boolean removeIds)
      throws TransformerException {
    try {
      // The namespace choice is applied during cleaning, so it comes before any id removal.
      TagNode root = clean(source, xhtmlNamespace);
      if (removeIds) {
        // The recursive walk covers the elements under the root, so the root's own id is removed
        // separately after the loop.
        for (TagNode n : root.getAllElements(true)) {
          n.removeAttribute("id");
        }
        root.removeAttribute("id");
      }
      // An indent of -1 selects SimpleXmlSerializer, which adds no line breaks or indentation, and
      // true leaves out the XML declaration.
      return write(root, -1, true);
    } catch (IOException e) {
      throw new TransformerException(e.getMessage(), e);
    }
  }

  /**
   * Serializes HTML as indented XHTML.
   *
   * @param source             The HTML.
   * @param xhtmlNamespace     <code>true</code> to put the elements in the XHTML namespace.
   * @param indent             The number of spaces of an indent level.
   * @param lineWidth          The preferred line width (the text is not wrapped).
   * @param omitXmlDeclaration <code>true</code> to leave out the XML declaration.
   * @return The XHTML.
   * @throws PrettyPrintException When the HTML cannot be read.
   */
  public static String serialize(InputSource source, boolean xhtmlNamespace, int indent, int lineWidth,
      boolean omitXmlDeclaration) throws PrettyPrintException {
    try {
      // The indent is passed through unchanged, so a negative value here also gives flat output.
      return write(clean(source, xhtmlNamespace), indent, omitXmlDeclaration);
    } catch (IOException e) {
      throw new PrettyPrintException(e.getMessage(), e);
    }
  }

  /**
   * Converts HTML to indented XHTML without an XML declaration.
   *
   * @param source         The HTML.
   * @param xhtmlNamespace <code>true</code> to put the elements in the XHTML namespace.
   * @param indent         The number of spaces of an indent level.
   * @param lineWidth      The preferred line width (the text is not wrapped).
   * @return The XHTML.
   * @throws IOException  When the HTML cannot be read.
   * @throws SAXException Never: the HTML is repaired, not rejected.
   */
  public static String htmlToXhtml(InputSource source, boolean xhtmlNamespace, int indent, int lineWidth)
      throws IOException, SAXException {
    // This works like the indented serialize, but the XML declaration is always left out and
    // IOException reaches the caller unwrapped.
    return write(clean(source, xhtmlNamespace), indent, true);
  }

  /**
   * @param source         The HTML.
   * @param xhtmlNamespace <code>true</code> to put the elements in the XHTML namespace.
   * @return The repaired tree.
   * @throws IOException When the HTML cannot be read.
   */
  private static TagNode clean(InputSource source, boolean xhtmlNamespace) throws IOException {
    // Comments are kept, namespace prefixes are honoured, and entities are turned into characters.
    // The doctype is dropped, so the output starts at the root element.
    CleanerProperties props = new CleanerProperties();
    props.setOmitComments(false);
    props.setNamespacesAware(true);
    props.setAdvancedXmlEscape(true);
    props.setTranslateSpecialEntities(true);
    props.setRecognizeUnicodeChars(true);
    props.setOmitDoctypeDeclaration(true);
    HtmlCleaner cleaner = new HtmlCleaner(props);
    TagNode root;
    // The try-with-resources closes the reader even when it is the caller's own character stream.
    try (Reader reader = reader(source)) {
      root = cleaner.clean(reader);
    }
    Map<String, String> attributes = root.getAttributes();
    if (xhtmlNamespace) {
      // An existing default namespace is kept as it is, even when it differs from XHTML.
      if (!attributes.containsKey("xmlns")) {
        root.addAttribute("xmlns", XHTML_NS);
      }
    } else {
      // Removing xmlns leaves the elements in no namespace.
      root.removeAttribute("xmlns");
    }
    return root;
  }

  /**
   * @param source An input source.
   * @return A reader of its characters.
   * @throws IOException When it cannot be opened.
   */
  private static Reader reader(InputSource source) throws IOException {
    // A character stream wins over everything else, and any encoding set on the source is then
    // ignored.
    if (source.getCharacterStream() != null) {
      return source.getCharacterStream();
    }
    // The encoding only matters for the byte stream and URL cases, and UTF-8 is used when the
    // source names none.
    String encoding = source.getEncoding() != null ? source.getEncoding() : StandardCharsets.UTF_8.name();
    if (source.getByteStream() != null) {
      return new InputStreamReader(source.getByteStream(), encoding);
    }
    // With no stream, the system ID must be an absolute URL; otherwise the URL constructor throws
    // MalformedURLException, which is an IOException the public methods wrap.
    return new InputStreamReader(new URL(source.getSystemId()).openStream(), encoding);
  }

  /**
   * @param root               The tree.
   * @param indent             The spaces of an indent level, negative for no indenting.
   * @param omitXmlDeclaration <code>true</code> to leave out the XML declaration.
   * @return The XHTML text.
   * @throws IOException When it cannot be written.
   */
  private static String write(TagNode root, int indent, boolean omitXmlDeclaration) throws IOException {
    // These properties are separate from the cleaning ones and only control output: the
    // declaration and comments.
    CleanerProperties props = new CleanerProperties();
    props.setOmitXmlDeclaration(omitXmlDeclaration);
    props.setOmitComments(false);
    StringWriter writer = new StringWriter();
    if (indent < 0) {
      // The output goes to a StringWriter, so the UTF-8 name only affects the encoding written in
      // a declaration, not any bytes.
      new SimpleXmlSerializer(props).write(root, writer, StandardCharsets.UTF_8.name());
    } else {
      // The indent unit is that many spaces, so 2 gives "  ". An indent of 0 gives an empty unit,
      // but the pretty serializer is still used.
      StringBuilder unit = new StringBuilder();
      for (int i = 0; i < indent; i++) {
        unit.append(' ');
      }
      new PrettyXmlSerializer(props, unit.toString()).write(root, writer, StandardCharsets.UTF_8.name());
    }
    return writer.toString();
  }
}
