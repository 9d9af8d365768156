/*
 * Extracts a start tag's attributes by running a regular expression over the tag's text in the
 * document, and reports each value with absolute offsets.
 */
package ro.dalvetec.outline.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;

import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * Reads the attributes of a start tag from the text of the document.
 */
public final class AttributeUtil {

  /**
   * An attribute: its name, then its value between quotes or apostrophes.
   */
  private static final Pattern ATTRIBUTE =
      Pattern.compile("([^\\s=/>]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

  private AttributeUtil() {
  }

  /**
   * @param mapping The namespace mappings in scope, to resolve the prefixes of the attributes.
   * @param tag The start tag.
   * @param doc The document.
   * @return The attributes of the tag, in document order, namespace declarations excluded.
   * @throws BadLocationException If the tag is not in the document.
   */
  public static List<Attribute> getAttributes(ProxyNamespaceMapping mapping, XmlTagItem tag,
      SyntaxDocumentBase doc) throws BadLocationException {
    List<Attribute> attributes = new ArrayList<>();
    int start = tag.getStartOffset();
    String text = doc.getText(start, tag.getEndOffset() - start);
    // Skip '<' and the element name.
    int nameEnd = 1;
    // Scanning starts at index 1 and stops at whitespace, '>' or '/'; for '<p id="x">' the name
    // ends at 2, and the matcher region begins there so the element name is never read as an
    // attribute.
    while (nameEnd < text.length() && !Character.isWhitespace(text.charAt(nameEnd))
        && text.charAt(nameEnd) != '>' && text.charAt(nameEnd) != '/') {
      nameEnd++;
    }
    Matcher m = ATTRIBUTE.matcher(text);
    m.region(nameEnd, text.length());
    while (m.find()) {
      String qName = m.group(1);
      if ("xmlns".equals(qName) || qName.startsWith("xmlns:")) {
        continue;
      }
      // Group 2 holds a value in quotes and group 3 one in apostrophes. With the tag at offset 100
      // and the value 'x' at index 7 of '<p id="x">', the offsets are 107 and 108.
      int group = m.group(2) != null ? 2 : 3;
      String namespace = null;
      int colon = qName.indexOf(':');
      // Unprefixed attributes keep a null namespace, and prefixed ones do too when no mapping is
      // given.
      if (colon != -1 && mapping != null) {
        namespace = mapping.getNamespaceForPrefix(qName.substring(0, colon));
      }
      attributes.add(new Attribute(qName, namespace, m.group(group), start + m.start(group),
          start + m.end(group)));
    }
    return attributes;
  }
}
