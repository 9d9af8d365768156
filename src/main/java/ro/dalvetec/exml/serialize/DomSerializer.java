/*
 * Turns a DOM tree into XML text on a Writer that the caller supplies, and SerializerOptions sets
 * the declaration, the indent width and how whitespace is handled. serialize is the entry point:
 * for a document it writes the declaration and then each top-level child, and for any other node
 * it writes that node alone. Both routes go through the recursive write, which emits the markup
 * for each node type and tracks nesting with depth. When indenting, write asks hasText whether an
 * element's content must stay as it is, and only element-only content gets newLine breaks. Text
 * and attribute values pass through escape, while CDATA, comments and instruction data are written
 * raw.
 */
package ro.dalvetec.exml.serialize;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes DOM nodes as XML markup.
 */
public class DomSerializer {

  /**
   * serialize flushes the writer after each call but never closes it, so the caller keeps
   * ownership of it.
   */
  private final Writer writer;
  private final SerializerOptions options;

  /**
   * Constructor.
   *
   * @param writer  Receives the markup.
   * @param options The serialization options.
   */
  public DomSerializer(Writer writer, SerializerOptions options) {
    this.writer = writer;
    this.options = options;
  }

  /**
   * Writes a node and its descendants. A document gets the XML declaration unless omitted.
   *
   * @param node The node.
   * @throws IOException When the writer fails.
   */
  public void serialize(Node node) throws IOException {
    // Only a document node gets the XML declaration, so serializing any other node, even the root
    // element, writes none.
    if (node.getNodeType() == Node.DOCUMENT_NODE) {
      if (!options.isOmitXmlDeclaration()) {
        writer.write("<?xml version=\"1.0\" encoding=\"" + options.getEncoding() + "\"?>");
        if (options.isIndent()) {
          writer.write('\n');
        }
      }
      // Each top-level child (doctype, comments, root element) starts at depth 0, and with
      // indenting each one is followed by a line break.
      for (Node child = ((Document) node).getFirstChild(); child != null; child = child.getNextSibling()) {
        write(child, 0);
        if (options.isIndent()) {
          writer.write('\n');
        }
      }
    } else {
      write(node, 0);
    }
    writer.flush();
  }

  /**
   * Writes a node at an indent depth.
   */
  private void write(Node node, int depth) throws IOException {
    switch (node.getNodeType()) {
      case Node.ELEMENT_NODE:
        writer.write('<');
        writer.write(node.getNodeName());
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
          Attr attr = (Attr) attributes.item(i);
          writer.write(' ');
          writer.write(attr.getName());
          writer.write("=\"");
          writer.write(escape(attr.getValue(), true));
          writer.write('"');
        }
        // An element with no children at all, not even whitespace text, is written self-closed,
        // e.g. <br/>.
        if (node.getFirstChild() == null) {
          writer.write("/>");
        } else {
          writer.write('>');
          // Children get their own indented lines only when indenting is on and the element holds
          // no text that must be kept. Otherwise they are written back to back, so mixed content
          // keeps its exact text.
          boolean indentChildren = options.isIndent() && !hasText(node);
          for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (indentChildren) {
              if (child.getNodeType() == Node.TEXT_NODE) {
                // Whitespace only, replaced by the indent.
                continue;
              }
              // E.g. with indent size 2, a child of an element at depth 1 starts after a line
              // break and 4 spaces.
              newLine(depth + 1);
            }
            write(child, depth + 1);
          }
          // The closing tag goes on its own line at the element's own depth, so it lines up with
          // the start tag.
          if (indentChildren) {
            newLine(depth);
          }
          writer.write("</");
          writer.write(node.getNodeName());
          writer.write('>');
        }
        break;
      case Node.TEXT_NODE:
        // Text escapes <, > and & but leaves double quotes as they are.
        writer.write(escape(node.getNodeValue(), false));
        break;
      case Node.CDATA_SECTION_NODE:
        writer.write("<![CDATA[");
        writer.write(node.getNodeValue());
        writer.write("]]>");
        break;
      case Node.COMMENT_NODE:
        writer.write("<!--");
        writer.write(node.getNodeValue());
        writer.write("-->");
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        writer.write("<?");
        writer.write(node.getNodeName());
        String data = node.getNodeValue();
        if (data != null && !data.isEmpty()) {
          writer.write(' ');
          writer.write(data);
        }
        writer.write("?>");
        break;
      case Node.ENTITY_REFERENCE_NODE:
        writer.write('&');
        writer.write(node.getNodeName());
        writer.write(';');
        break;
      case Node.DOCUMENT_TYPE_NODE:
        DocumentType doctype = (DocumentType) node;
        writer.write("<!DOCTYPE ");
        writer.write(doctype.getName());
        String publicId = doctype.getPublicId();
        String systemId = doctype.getSystemId();
        // A public ID selects the PUBLIC form, with the system ID after it when present. A system
        // ID alone gives the SYSTEM form, and with neither only the name is written.
        if (publicId != null) {
          writer.write(" PUBLIC \"" + publicId + "\"");
          if (systemId != null) {
            writer.write(" \"" + systemId + "\"");
          }
        } else if (systemId != null) {
          writer.write(" SYSTEM \"" + systemId + "\"");
        }
        String subset = doctype.getInternalSubset();
        if (subset != null && !subset.isEmpty()) {
          writer.write(" [" + subset + "]");
        }
        writer.write('>');
        break;
      default:
        // Other node types, such as a document fragment, add no markup of their own, and their
        // children are written at the same depth.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
          write(child, depth);
        }
    }
  }

  /**
   * @return <code>true</code> if the element has text to keep (any text when whitespace is
   *         preserved), so its content is written as it is.
   */
  private boolean hasText(Node element) {
    // Returns on the first child that forces the content to stay as written. Only direct children
    // count, not elements nested deeper.
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      short type = child.getNodeType();
      if (type == Node.CDATA_SECTION_NODE || type == Node.ENTITY_REFERENCE_NODE) {
        return true;
      }
      // Without preserveWhitespace, a text node counts only if it holds a non-whitespace
      // character, so a newline and spaces between elements do not block indentation.
      if (type == Node.TEXT_NODE
          && (options.isPreserveWhitespace() || !child.getNodeValue().trim().isEmpty())) {
        return true;
      }
    }
    return false;
  }

  private void newLine(int depth) throws IOException {
    writer.write('\n');
    // Writes depth times the indent size in spaces, so a zero or negative indent size writes the
    // line break alone.
    for (int i = 0; i < depth * options.getIndentSize(); i++) {
      writer.write(' ');
    }
  }

  /**
   * Escapes the markup characters of text or of an attribute value.
   */
  private static String escape(String text, boolean attribute) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '&':
          sb.append("&amp;");
          break;
        case '"':
          // Quotes are escaped only in attribute values, since those are always delimited by
          // double quotes here.
          sb.append(attribute ? "&quot;" : "\"");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }
}
