/*
 * Part of the stand-in for the Markdown converter adapter jar (an outside program): walks the
 * CommonMark tree of a Markdown document and reports it as a DITA topic (or an XML-based
 * Lightweight DITA topic) through SAX events.
 */
package com.valtevik.md;

import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.BlockQuote;
import org.commonmark.node.BulletList;
import org.commonmark.node.Code;
import org.commonmark.node.Emphasis;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.Heading;
import org.commonmark.node.Image;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.Link;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.OrderedList;
import org.commonmark.node.Paragraph;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a topic: the first heading is its title, the blocks go in its body and each later
 * heading opens a section with that title.
 */
class DitaEventWriter {

  private final ContentHandler out;
  /**
   * <code>true</code> for XML-based Lightweight DITA (inline code is <code>ph</code>).
   */
  private final boolean lightweight;
  /**
   * <code>true</code> while a section is open in the body.
   */
  private boolean inSection = false;

  /**
   * @param out The receiver of the events.
   * @param lightweight <code>true</code> for XML-based Lightweight DITA.
   */
  DitaEventWriter(ContentHandler out, boolean lightweight) {
    this.out = out;
    this.lightweight = lightweight;
  }

  /**
   * Reports the whole document.
   *
   * @param document The parsed Markdown.
   * @throws SAXException When the receiver fails.
   */
  void write(Node document) throws SAXException {
    Heading titleHeading = null;
    if (document.getFirstChild() instanceof Heading) {
      titleHeading = (Heading) document.getFirstChild();
    }
    String title = titleHeading != null ? textOf(titleHeading) : "";
    out.startDocument();
    AttributesImpl atts = new AttributesImpl();
    atts.addAttribute("", "id", "id", "ID", new MarkdownConverter.IdGenerator().next(title));
    start("topic", atts);
    start("title");
    if (titleHeading != null) {
      inlines(titleHeading);
    }
    end("title");
    start("body");
    for (Node block = document.getFirstChild(); block != null; block = block.getNext()) {
      if (block == titleHeading) {
        continue;
      }
      if (block instanceof Heading) {
        if (inSection) {
          end("section");
        }
        start("section");
        start("title");
        inlines(block);
        end("title");
        inSection = true;
      } else {
        block(block);
      }
    }
    if (inSection) {
      end("section");
    }
    end("body");
    end("topic");
    out.endDocument();
  }

  /**
   * Reports a block node.
   */
  private void block(Node node) throws SAXException {
    if (node instanceof Paragraph) {
      start("p");
      inlines(node);
      end("p");
    } else if (node instanceof BulletList || node instanceof OrderedList) {
      String name = node instanceof BulletList ? "ul" : "ol";
      start(name);
      for (Node item = node.getFirstChild(); item != null; item = item.getNext()) {
        block(item);
      }
      end(name);
    } else if (node instanceof ListItem) {
      start("li");
      Node first = node.getFirstChild();
      // A tight item holding one paragraph gives its text directly.
      if (first instanceof Paragraph && first.getNext() == null) {
        inlines(first);
      } else {
        for (Node child = first; child != null; child = child.getNext()) {
          block(child);
        }
      }
      end("li");
    } else if (node instanceof BlockQuote) {
      start("lq");
      for (Node child = node.getFirstChild(); child != null; child = child.getNext()) {
        block(child);
      }
      end("lq");
    } else if (node instanceof FencedCodeBlock) {
      FencedCodeBlock code = (FencedCodeBlock) node;
      AttributesImpl atts = new AttributesImpl();
      String info = code.getInfo();
      if (info != null && !info.trim().isEmpty()) {
        atts.addAttribute("", "outputclass", "outputclass", "CDATA", "language-" + info.trim().split("\\s+")[0]);
      }
      start("codeblock", atts);
      text(stripLastNewLine(code.getLiteral()));
      end("codeblock");
    } else if (node instanceof IndentedCodeBlock) {
      start("codeblock");
      text(stripLastNewLine(((IndentedCodeBlock) node).getLiteral()));
      end("codeblock");
    } else if (node instanceof Heading) {
      start("p");
      start("b");
      inlines(node);
      end("b");
      end("p");
    }
    // Thematic breaks and raw HTML blocks have no DITA form and are left out.
  }

  /**
   * Reports the inline children of a node.
   */
  private void inlines(Node parent) throws SAXException {
    for (Node node = parent.getFirstChild(); node != null; node = node.getNext()) {
      if (node instanceof Text) {
        text(((Text) node).getLiteral());
      } else if (node instanceof Emphasis) {
        wrap("i", node);
      } else if (node instanceof StrongEmphasis) {
        wrap("b", node);
      } else if (node instanceof Code) {
        start(lightweight ? "ph" : "codeph");
        text(((Code) node).getLiteral());
        end(lightweight ? "ph" : "codeph");
      } else if (node instanceof Link) {
        String href = ((Link) node).getDestination();
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "href", "href", "CDATA", href);
        if (href.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") && !href.startsWith("file:")) {
          atts.addAttribute("", "format", "format", "CDATA", "html");
          atts.addAttribute("", "scope", "scope", "CDATA", "external");
        }
        start("xref", atts);
        inlines(node);
        end("xref");
      } else if (node instanceof Image) {
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "href", "href", "CDATA", ((Image) node).getDestination());
        start("image", atts);
        String alt = textOf(node);
        if (!alt.isEmpty()) {
          start("alt");
          text(alt);
          end("alt");
        }
        end("image");
      } else if (node instanceof SoftLineBreak) {
        text("\n");
      } else if (node instanceof HardLineBreak) {
        text("\n");
      } else {
        inlines(node);
      }
    }
  }

  private void wrap(String name, Node node) throws SAXException {
    start(name);
    inlines(node);
    end(name);
  }

  private void start(String name) throws SAXException {
    start(name, new AttributesImpl());
  }

  private void start(String name, AttributesImpl atts) throws SAXException {
    out.startElement("", name, name, atts);
  }

  private void end(String name) throws SAXException {
    out.endElement("", name, name);
  }

  private void text(String text) throws SAXException {
    char[] chars = text.toCharArray();
    out.characters(chars, 0, chars.length);
  }

  private static String stripLastNewLine(String text) {
    return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
  }

  /**
   * @param node A node.
   * @return The plain text of the node and its descendants.
   */
  static String textOf(Node node) {
    StringBuilder sb = new StringBuilder();
    node.accept(new AbstractVisitor() {
      @Override
      public void visit(Text text) {
        sb.append(text.getLiteral());
      }

      @Override
      public void visit(Code code) {
        sb.append(code.getLiteral());
      }

      @Override
      public void visit(SoftLineBreak softLineBreak) {
        sb.append(' ');
      }
    });
    return sb.toString();
  }
}
