/*
 * Parses small documents from a reader with the lexical parser and flattens the resulting tree
 * into a one-line string, so a single assertion covers node kinds, order and nesting. describe
 * walks the children recursively, writing each node's type number, its text and, for containers,
 * its children in brackets. Malformed input must raise ErrorListException instead of returning a
 * tree.
 */
package ro.dalvetec.exml.xmltree.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.xmleditor.ErrorListException;
import ro.dalvetec.exml.xmltree.ContainerNode;
import ro.dalvetec.exml.xmltree.DocumentNode;
import ro.dalvetec.exml.xmltree.XmlNode;

/**
 * The lexical XML tree parser.
 */
class XmlParserTest {

  /**
   * Every construct of the document becomes a node, the DTD is not fetched.
   */
  @Test
  void buildsLexicalTree() throws Exception {
    // The test writes no a.dtd anywhere, so the parse can succeed only if the DTD is left unread.
    DocumentNode doc = XmlParser.parse(new StringReader(
        "<!DOCTYPE a SYSTEM \"a.dtd\"><a x=\"1\"><!--c--><![CDATA[d]]>t<?p q?></a>"), "file:/t.xml");
    // Trace: the doctype is a container that is neither an element nor a processing instruction,
    // so only its type and its bracketed child appear. The element prints through toString as
    // a[x=1], followed by its four children in document order.
    assertEquals("10:[3:SYSTEM \"a.dtd\"] 1:a[x=1][8:c 4:d 3:t 7:p q]", describe(doc));
  }

  /**
   * A document that is not well-formed gives its error.
   */
  @Test
  void reportsErrors() {
    ErrorListException e = assertThrows(ErrorListException.class, () -> XmlParser.parse(new StringReader("<a>"), "file:/t.xml"));
    assertEquals(1, e.getErrorList().size());
    // The unclosed <a> yields exactly one error, and the test expects severity 3 for it.
    assertEquals(3, e.getErrorList().get(0).getSeverity());
  }

  /**
   * Elements and other leaf nodes print through toString, and processing instructions print as
   * target and data. A container that is neither of these shows only its type before its bracketed
   * children.
   */
  private static String describe(ContainerNode node) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < node.getChildren().getLength(); i++) {
      XmlNode c = node.getChildren().item(i);
      sb.append(i > 0 ? " " : "").append(c.getNodeType()).append(':');
      if (c instanceof ro.dalvetec.exml.xmltree.ElementNode) {
        sb.append(c);
      } else if (c instanceof ro.dalvetec.exml.xmltree.ProcessingInstructionNode) {
        ro.dalvetec.exml.xmltree.ProcessingInstructionNode pi = (ro.dalvetec.exml.xmltree.ProcessingInstructionNode) c;
        sb.append(pi.getTarget()).append(' ').append(pi.getData());
      } else if (c instanceof ro.dalvetec.exml.xmltree.CdataSectionNode) {
        sb.append(((ro.dalvetec.exml.xmltree.CdataSectionNode) c).getText());
        // Skips the bracket step, so a CDATA section contributes only its text.
        continue;
      } else if (!(c instanceof ContainerNode)) {
        sb.append(c);
      }
      if (c instanceof ContainerNode) {
        sb.append('[').append(describe((ContainerNode) c)).append(']');
      }
    }
    return sb.toString();
  }
}
