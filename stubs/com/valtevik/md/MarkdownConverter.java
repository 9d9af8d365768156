/*
 * Stands in for the Markdown converter adapter jar (an outside program that no registry serves),
 * which the editor loads by name through reflection. It does the same work on the served
 * CommonMark parser: Markdown to an HTML fragment, and Markdown to DITA or XML-based
 * Lightweight DITA given as SAX events from an XMLReader. Back-mapping is not supported.
 */
package com.valtevik.md;

import java.util.Map;

import org.commonmark.node.Heading;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.xml.sax.XMLReader;

/**
 * Entry points of the converter, called by reflection.
 */
public final class MarkdownConverter {

  private MarkdownConverter() {
  }

  /**
   * Renders Markdown to an HTML fragment (the content of a body).
   *
   * @param markdown The Markdown text.
   * @param generateIds <code>true</code> to give each heading an id made from its text.
   * @param baseUrl The URL of the Markdown document, may be <code>null</code> (not used: links
   *        are kept as written).
   * @return The HTML fragment.
   */
  public static String getHTMLFragment(String markdown, boolean generateIds, String baseUrl) {
    Node document = Parser.builder().build().parse(markdown);
    HtmlRenderer.Builder builder = HtmlRenderer.builder();
    if (generateIds) {
      IdGenerator ids = new IdGenerator();
      builder.attributeProviderFactory(context -> (Node node, String tagName, Map<String, String> attributes) -> {
        if (node instanceof Heading) {
          attributes.put("id", ids.next(DitaEventWriter.textOf(node)));
        }
      });
    }
    return builder.build().render(document);
  }

  /**
   * @return Always <code>false</code>: the stand-in adds no HTML back-mapping.
   */
  public static boolean isHTMLBackMappingEnabled() {
    return false;
  }

  /**
   * @return Always <code>false</code>: the stand-in adds no DITA back-mapping.
   */
  public static boolean isDITABackMappingEnabled() {
    return false;
  }

  /**
   * @return A reader that parses Markdown and gives DITA topic events.
   */
  public static XMLReader createMDToDITAXmlReader() {
    return new MarkdownXmlReader(false);
  }

  /**
   * @return A reader that parses Markdown and gives XML-based Lightweight DITA topic events.
   */
  public static XMLReader createMDToLwDITAXmlReader() {
    return new MarkdownXmlReader(true);
  }

  /**
   * Makes unique ids from texts.
   */
  static class IdGenerator {
    /**
     * The ids given so far, with their counts.
     */
    private final Map<String, Integer> used = new java.util.HashMap<>();

    /**
     * @param text A text, such as a heading.
     * @return An XML name made of the lower-case letters and digits of the text, with a number
     *         added when it was given before.
     */
    String next(String text) {
      String id = text.toLowerCase().trim().replaceAll("[^a-z0-9_\\-]+", "_").replaceAll("^_+|_+$", "");
      if (id.isEmpty() || !Character.isLetter(id.charAt(0))) {
        id = "topic" + (id.isEmpty() ? "" : "_" + id);
      }
      int count = used.getOrDefault(id, 0);
      used.put(id, count + 1);
      return count == 0 ? id : id + "_" + count;
    }
  }
}
