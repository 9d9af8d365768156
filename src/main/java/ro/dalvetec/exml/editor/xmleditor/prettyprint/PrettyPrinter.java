package ro.dalvetec.exml.editor.xmleditor.prettyprint;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SimpleXmlSerializer;
import org.htmlcleaner.TagNode;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.Attributes2;
import org.xml.sax.ext.DefaultHandler2;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import ro.dalvetec.exml.editor.indent.IndentOptions;
import ro.dalvetec.exml.serialize.state.EditorState;
import ro.dalvetec.ui.tree.TreeStateHandler;

/**
 * Formats (pretty prints) documents: XML (elements with element-only content are indented, mixed
 * content is kept on its lines), HTML (converted to XHTML first), YAML and JavaScript.
 */
public final class PrettyPrinter {

  /**
   * Not instantiated.
   */
  private PrettyPrinter() {
  }

  /**
   * Formats an XML document.
   *
   * @param reader The document.
   * @param editorState The editor state kept for the document, may be <code>null</code>.
   * @param indentOptions The indentation.
   * @param detectIndent <code>true</code> to use the indentation detected in the document.
   * @param detectLineWidth <code>true</code> to detect the line width (not used for wrapping).
   * @param systemID The system ID of the document, may be empty.
   * @param newLine The line separator.
   *
   * @return The formatted document.
   *
   * @throws PrettyPrintException If the document is not well-formed.
   */
  public static String prettyPrint(Reader reader, EditorState editorState, IndentOptions indentOptions,
      boolean detectIndent, boolean detectLineWidth, String systemID, String newLine) throws PrettyPrintException {
    String content = read(reader);
    IndentOptions options = indentOptions != null ? indentOptions : new IndentOptions();
    if (detectIndent) {
      IndentOptions detected = new IndentOptions();
      drain(detected.parse(new StringReader(content), options.getIndentSize(), 50));
      if (detected.getIndentType() != IndentOptions.INDENT_NONE) {
        options = detected;
      }
    }
    return formatXml(content, systemID, options.getIndentString(), newLine);
  }

  /**
   * Formats an XML document.
   *
   * @param reader The document.
   * @param systemID The system ID of the document.
   * @param indentAttributes <code>true</code> to put each attribute on its own line.
   * @param indentSize The number of spaces of an indent level.
   * @param maxLineLength The maximum line length (not used for wrapping).
   * @param newLine The line separator.
   * @param stateHandler The tree state handler of the options (not used for formatting).
   *
   * @return The formatted document.
   *
   * @throws PrettyPrintException If the document is not well-formed.
   */
  public static String formatDocument(Reader reader, String systemID, boolean indentAttributes,
      int indentSize, int maxLineLength, String newLine, TreeStateHandler stateHandler) throws PrettyPrintException {
    return formatXml(read(reader), systemID, spaces(indentSize), newLine, indentAttributes);
  }

  /**
   * Formats an XML or HTML document. HTML that is not well-formed is converted to XHTML first.
   *
   * @param reader The document.
   * @param systemID The system ID of the document.
   * @param indentAttributes <code>true</code> to put each attribute on its own line.
   * @param indentSize The number of spaces of an indent level.
   * @param maxLineLength The maximum line length (not used for wrapping).
   * @param newLine The line separator.
   * @param stateHandler The tree state handler of the options, may be <code>null</code>.
   * @param preserveSpace Not used.
   * @param sortAttributes <code>true</code> to sort the attributes by name.
   * @param expandEmpty Not used.
   *
   * @return The formatted document.
   *
   * @throws PrettyPrintException If the document cannot be read.
   */
  public static String prettyPrint(Reader reader, String systemID, boolean indentAttributes, int indentSize,
      int maxLineLength, String newLine, TreeStateHandler stateHandler, boolean preserveSpace,
      boolean sortAttributes, boolean expandEmpty) throws PrettyPrintException {
    String content = read(reader);
    try {
      return formatXml(content, systemID, spaces(indentSize), newLine, indentAttributes);
    } catch (PrettyPrintException e) {
      // Not well-formed: read it as HTML.
      CleanerProperties props = new CleanerProperties();
      props.setOmitXmlDeclaration(true);
      props.setOmitDoctypeDeclaration(true);
      TagNode node = new HtmlCleaner(props).clean(content);
      String xhtml;
      try {
        xhtml = new SimpleXmlSerializer(props).getAsString(node);
      } catch (RuntimeException ex) {
        throw new PrettyPrintException(ex.getMessage(), ex);
      }
      return formatXml(xhtml, systemID, spaces(indentSize), newLine, indentAttributes);
    }
  }

  /**
   * Formats a document by its content: XML when it starts with a markup character, YAML
   * otherwise.
   *
   * @param reader The document.
   * @param systemID The system ID, may be <code>null</code>.
   *
   * @return The formatted document.
   *
   * @throws PrettyPrintException If the document cannot be parsed.
   */
  public static String prettyPrint(Reader reader, String systemID) throws PrettyPrintException {
    String content = read(reader);
    if (content.trim().startsWith("<")) {
      return formatXml(content, systemID, new IndentOptions().getIndentString(), "\n");
    }
    try {
      DumperOptions options = new DumperOptions();
      options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
      options.setIndent(2);
      options.setPrettyFlow(true);
      Yaml yaml = new Yaml(options);
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (Object doc : yaml.loadAll(content)) {
        if (!first) {
          sb.append("---\n");
        }
        sb.append(yaml.dump(doc));
        first = false;
      }
      return sb.toString();
    } catch (org.yaml.snakeyaml.error.MarkedYAMLException e) {
      throw new PrettyPrintException(e.getProblem(), e.getProblemMark() != null ? e.getProblemMark().getLine() + 1 : -1,
          e.getProblemMark() != null ? e.getProblemMark().getColumn() + 1 : -1);
    } catch (RuntimeException e) {
      throw new PrettyPrintException(e.getMessage(), e);
    }
  }

  /**
   * Formats JavaScript code: one statement per line, blocks indented by two spaces. Strings,
   * regular-expression-free comments and template literals are kept as they are.
   *
   * @param reader The code.
   *
   * @return The formatted code.
   *
   * @throws PrettyPrintException If the code cannot be read.
   */
  public static String format(Reader reader) throws PrettyPrintException {
    String code = read(reader);
    StringBuilder out = new StringBuilder();
    int depth = 0;
    int paren = 0;
    boolean lineStart = true;
    int i = 0;
    int n = code.length();
    while (i < n) {
      char c = code.charAt(i);
      if (c == '"' || c == '\'' || c == '`') {
        int j = i + 1;
        while (j < n && code.charAt(j) != c) {
          if (code.charAt(j) == '\\') {
            j++;
          }
          j++;
        }
        j = Math.min(j + 1, n);
        lineStart = indent(out, depth, lineStart);
        out.append(code, i, j);
        i = j;
        continue;
      }
      if (c == '/' && i + 1 < n && code.charAt(i + 1) == '/') {
        int j = code.indexOf('\n', i);
        j = j == -1 ? n : j;
        lineStart = indent(out, depth, lineStart);
        out.append(code, i, j).append('\n');
        lineStart = true;
        i = j + 1;
        continue;
      }
      if (c == '/' && i + 1 < n && code.charAt(i + 1) == '*') {
        int j = code.indexOf("*/", i + 2);
        j = j == -1 ? n : j + 2;
        lineStart = indent(out, depth, lineStart);
        out.append(code, i, j);
        i = j;
        continue;
      }
      if (c == '\n' || c == '\r') {
        if (!lineStart) {
          out.append('\n');
          lineStart = true;
        }
        i++;
        continue;
      }
      if (lineStart && (c == ' ' || c == '\t')) {
        i++;
        continue;
      }
      if (c == '(') {
        paren++;
      } else if (c == ')') {
        paren = Math.max(0, paren - 1);
      }
      if (c == '}') {
        depth = Math.max(0, depth - 1);
        if (!lineStart) {
          out.append('\n');
          lineStart = true;
        }
      }
      lineStart = indent(out, depth, lineStart);
      out.append(c);
      if (c == '{') {
        depth++;
        out.append('\n');
        lineStart = true;
      } else if (c == '}' || (c == ';' && paren == 0)) {
        int j = i + 1;
        while (j < n && (code.charAt(j) == ' ' || code.charAt(j) == '\t')) {
          j++;
        }
        boolean follows = j < n && (code.charAt(j) == ';' || code.charAt(j) == ',' || code.charAt(j) == ')'
            || (c == '}' && code.startsWith("else", j)) || (c == '}' && code.startsWith("while", j))
            || (c == '}' && code.startsWith("catch", j)) || (c == '}' && code.startsWith("finally", j)));
        if (follows) {
          if (j < n && Character.isLetter(code.charAt(j))) {
            out.append(' ');
          }
          i = j;
          continue;
        }
        out.append('\n');
        lineStart = true;
      }
      i++;
    }
    return out.toString().replaceAll("[ \t]+\n", "\n").replaceAll("\n{3,}", "\n\n");
  }

  /**
   * Writes the indentation if at the start of a line.
   */
  private static boolean indent(StringBuilder out, int depth, boolean lineStart) {
    if (lineStart) {
      for (int k = 0; k < depth; k++) {
        out.append("  ");
      }
    }
    return false;
  }

  /**
   * @return A text of n spaces.
   */
  private static String spaces(int n) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < n; i++) {
      sb.append(' ');
    }
    return sb.toString();
  }

  /**
   * Reads all the content.
   */
  private static String read(Reader reader) throws PrettyPrintException {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[8192];
    try {
      int n;
      while ((n = reader.read(buf)) != -1) {
        sb.append(buf, 0, n);
      }
    } catch (IOException e) {
      throw new PrettyPrintException(e.getMessage(), e);
    }
    return sb.toString();
  }

  /**
   * Reads a reader to its end.
   */
  private static void drain(Reader r) {
    try {
      char[] buf = new char[4096];
      while (r.read(buf) != -1) {
        // Only the detection is wanted.
      }
    } catch (IOException e) {
      // Nothing was detected.
    }
  }

  /**
   * Formats XML content.
   */
  private static String formatXml(String content, String systemID, String indent, String newLine) throws PrettyPrintException {
    return formatXml(content, systemID, indent, newLine, false);
  }

  /**
   * A parsed node: element, text, comment, CDATA or processing instruction.
   */
  private static final class Node {
    static final int ELEMENT = 0, TEXT = 1, COMMENT = 2, CDATA = 3, PI = 4;
    final int type;
    final String name;
    final List<String[]> attributes = new ArrayList<String[]>();
    final List<Node> children = new ArrayList<Node>();
    final StringBuilder text = new StringBuilder();

    Node(int type, String name) {
      this.type = type;
      this.name = name;
    }
  }

  /**
   * Formats XML content.
   */
  private static String formatXml(String content, String systemID, String indent, String newLine,
      final boolean indentAttributes) throws PrettyPrintException {
    final Node root = new Node(Node.ELEMENT, null);
    final String[] doctype = new String[1];
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser parser = factory.newSAXParser();
      DefaultHandler2 handler = new DefaultHandler2() {
        private final List<Node> stack = new ArrayList<Node>(java.util.Collections.singletonList(root));
        private Node cdata;
        private boolean inDtd;
        private Locator locator;
        private int subsetStart;

        private Node top() {
          return stack.get(stack.size() - 1);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
          Node e = new Node(Node.ELEMENT, qName);
          for (int i = 0; i < atts.getLength(); i++) {
            // Attributes that take their default from the document type stay unwritten.
            if (((Attributes2) atts).isSpecified(i)) {
              e.attributes.add(new String[] {atts.getQName(i), atts.getValue(i)});
            }
          }
          top().children.add(e);
          stack.add(e);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          stack.remove(stack.size() - 1);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
          if (cdata != null) {
            cdata.text.append(ch, start, length);
            return;
          }
          List<Node> children = top().children;
          Node last = children.isEmpty() ? null : children.get(children.size() - 1);
          if (last == null || last.type != Node.TEXT) {
            last = new Node(Node.TEXT, null);
            children.add(last);
          }
          last.text.append(ch, start, length);
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) {
          characters(ch, start, length);
        }

        @Override
        public void comment(char[] ch, int start, int length) {
          if (!inDtd) {
            Node c = new Node(Node.COMMENT, null);
            c.text.append(ch, start, length);
            top().children.add(c);
          }
        }

        @Override
        public void startCDATA() {
          cdata = new Node(Node.CDATA, null);
          top().children.add(cdata);
        }

        @Override
        public void endCDATA() {
          cdata = null;
        }

        @Override
        public void processingInstruction(String target, String data) {
          Node p = new Node(Node.PI, target);
          p.text.append(data);
          top().children.add(p);
        }

        @Override
        public void startDTD(String name, String publicId, String systemId) {
          inDtd = true;
          StringBuilder d = new StringBuilder("<!DOCTYPE ").append(name);
          if (publicId != null) {
            d.append(" PUBLIC \"").append(publicId).append("\" \"").append(systemId).append('"');
          } else if (systemId != null) {
            d.append(" SYSTEM \"").append(systemId).append('"');
          }
          doctype[0] = d.append('>').toString();
          subsetStart = offset(content, locator.getLineNumber(), locator.getColumnNumber());
        }

        @Override
        public void endDTD() {
          inDtd = false;
          if (content.startsWith("[", subsetStart)) {
            // The internal subset is kept as written, from its '[' to its ']'.
            doctype[0] = doctype[0].substring(0, doctype[0].length() - 1) + " "
                + content.substring(subsetStart, offset(content, locator.getLineNumber(), locator.getColumnNumber())) + "]>";
          }
        }

        @Override
        public void setDocumentLocator(Locator locator) {
          this.locator = locator;
        }

        @Override
        public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
          return new InputSource(new StringReader(""));
        }
      };
      parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      InputSource source = new InputSource(new StringReader(content));
      if (systemID != null && systemID.length() > 0) {
        source.setSystemId(systemID);
      }
      parser.parse(source, handler);
    } catch (SAXParseException e) {
      throw new PrettyPrintException(e.getMessage(), e.getLineNumber(), e.getColumnNumber());
    } catch (SAXException | IOException | javax.xml.parsers.ParserConfigurationException e) {
      throw new PrettyPrintException(e.getMessage(), e);
    }
    StringBuilder out = new StringBuilder();
    String trimmed = content.trim();
    if (trimmed.startsWith("<?xml ")) {
      out.append(trimmed, 0, trimmed.indexOf("?>") + 2).append(newLine);
    }
    boolean doctypeWritten = doctype[0] == null;
    for (Node child : root.children) {
      if (child.type == Node.TEXT) {
        continue;
      }
      if (!doctypeWritten && child.type == Node.ELEMENT) {
        out.append(doctype[0]).append(newLine);
        doctypeWritten = true;
      }
      write(child, out, 0, indent, newLine, indentAttributes);
      out.append(newLine);
    }
    return out.toString();
  }

  /**
   * @return The offset in the content of a line and column (both from 1) that the parser reports.
   */
  private static int offset(String content, int line, int column) {
    int at = 0;
    for (int l = 1; l < line; at++) {
      char c = content.charAt(at);
      if (c == '\n' || (c == '\r' && !content.startsWith("\n", at + 1))) {
        l++;
      }
    }
    return at + column - 1;
  }

  /**
   * @return <code>true</code> if the element holds only elements, comments, PIs and whitespace.
   */
  private static boolean elementOnly(Node e) {
    for (Node c : e.children) {
      if (c.type == Node.CDATA || (c.type == Node.TEXT && c.text.toString().trim().length() > 0)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Writes a node.
   */
  private static void write(Node node, StringBuilder out, int level, String indent, String newLine, boolean indentAttributes) {
    switch (node.type) {
      case Node.COMMENT:
        out.append("<!--").append(node.text).append("-->");
        break;
      case Node.PI:
        out.append("<?").append(node.name);
        if (node.text.length() > 0) {
          out.append(' ').append(node.text);
        }
        out.append("?>");
        break;
      case Node.CDATA:
        out.append("<![CDATA[").append(node.text).append("]]>");
        break;
      case Node.TEXT:
        out.append(escape(node.text.toString(), false));
        break;
      default:
        out.append('<').append(node.name);
        for (String[] a : node.attributes) {
          if (indentAttributes && node.attributes.size() > 1) {
            out.append(newLine);
            indent(out, level + 1, indent);
          } else {
            out.append(' ');
          }
          out.append(a[0]).append("=\"").append(escape(a[1], true)).append('"');
        }
        if (node.children.isEmpty()) {
          out.append("/>");
          return;
        }
        out.append('>');
        if (elementOnly(node)) {
          boolean any = false;
          for (Node c : node.children) {
            if (c.type == Node.TEXT) {
              continue;
            }
            out.append(newLine);
            indent(out, level + 1, indent);
            write(c, out, level + 1, indent, newLine, indentAttributes);
            any = true;
          }
          if (any) {
            out.append(newLine);
            indent(out, level, indent);
          }
        } else {
          for (Node c : node.children) {
            write(c, out, level + 1, indent, newLine, indentAttributes);
          }
        }
        out.append("</").append(node.name).append('>');
    }
  }

  /**
   * Writes the indentation of a level.
   */
  private static void indent(StringBuilder out, int level, String indent) {
    for (int i = 0; i < level; i++) {
      out.append(indent);
    }
  }

  /**
   * Escapes the markup characters.
   */
  private static String escape(String s, boolean attribute) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append(attribute ? ">" : "&gt;"); break;
        case '"': sb.append(attribute ? "&quot;" : "\""); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
