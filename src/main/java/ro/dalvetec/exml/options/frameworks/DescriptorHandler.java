/*
 * Reads only the head of a framework script with SAX: the base attribute of the root and the
 * trimmed text of a leading name child. The callbacks share a depth counter and a text buffer.
 * Once the needed data is read, or the first child that is not a name starts, a ParseStopException
 * ends the parse, so the rest of a large script is never read. The results are read afterwards
 * through the two getters.
 */
package ro.dalvetec.exml.options.frameworks;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the descriptor of an EXF framework script: the name of the base framework (the
 * <code>base</code> attribute of the root) and the display name of the framework (the text of
 * the first <code>name</code> child of the root). The parse is ended with a
 * {@link ParseStopException} once both are known or the first other element of the root begins.
 */
public class DescriptorHandler extends DefaultHandler {

  /**
   * The attribute of the root naming the base framework.
   */
  private static final String BASE_ATTRIBUTE = "base";

  /**
   * The element holding the framework name.
   */
  private static final String NAME_ELEMENT = "name";

  /**
   * The name of the base framework, <code>null</code> when the script has none.
   */
  private String baseName;

  /**
   * The display name of the framework.
   */
  private String displayName;

  /**
   * The element depth.
   */
  private int depth;

  /**
   * Collects the text of the name element, <code>null</code> outside it.
   */
  private StringBuilder nameText;

  @Override
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    depth++;
    // A parser without namespace support gives an empty local name, so the prefix is cut from the
    // qualified name. For example, exf:name gives name, and name with no colon stays whole because
    // indexOf returns -1.
    String local = localName != null && localName.length() > 0 ? localName : qName.substring(qName.indexOf(':') + 1);
    if (depth == 1) {
      String base = atts.getValue(BASE_ATTRIBUTE);
      // A blank or absent base attribute is stored as null, never as an empty string.
      baseName = base != null && base.trim().length() > 0 ? base.trim() : null;
    } else if (depth == 2) {
      if (NAME_ELEMENT.equals(local) && displayName == null) {
        nameText = new StringBuilder();
      } else {
        // The descriptor part of the script is over.
        throw new ParseStopException();
      }
    }
  }

  @Override
  public void characters(char[] ch, int start, int length) {
    if (nameText != null) {
      nameText.append(ch, start, length);
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    // Ending the name element records its text and stops the parse; depth is not decremented
    // because no further event follows.
    if (depth == 2 && nameText != null) {
      displayName = nameText.toString().trim();
      nameText = null;
      throw new ParseStopException();
    }
    depth--;
    if (depth == 0) {
      // A script holding only the root.
      throw new ParseStopException();
    }
  }

  /**
   * @return The name of the base framework, <code>null</code> when the script extends none.
   */
  public String getPrimaryEntries() {
    return baseName;
  }

  /**
   * @return The display name of the framework described by the script.
   */
  public String getSecondaryEntries() {
    return displayName;
  }
}
