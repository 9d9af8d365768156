/*
 * Checks the singleton MarkdownToDitaConverter both ways: renderHtml from Markdown, and
 * convertText from Markdown to DITA.
 */
package ro.dalvetec.exml.editor.markdown2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;


/**
 * Markdown rendered as HTML and converted to DITA.
 */
public class MarkdownToDitaConverterTest {

  @Test
  public void htmlAndDita() throws Exception {
    MarkdownToDitaConverter converter = MarkdownToDitaConverter.getInstance();
    String html = converter.renderHtml("# T\n\nHello *w*");
    assertTrue(html.contains("<h1>T</h1>"), html);
    assertTrue(html.contains("<em>w</em>"), html);

    // With false for both flags the output is a full DITA topic with its public DOCTYPE, headings,
    // inline code and list items.
    String dita = converter.convertText("# T\n\nP with `code`\n\n## S\n\n- one\n- two\n", false, false);
    assertTrue(dita.contains("<!DOCTYPE topic PUBLIC \"-//OASIS//DTD DITA Topic//EN\" \"topic.dtd\">"), dita);
    assertTrue(dita.contains("<title>T</title>"), dita);
    assertTrue(dita.contains("<codeph>code</codeph>"), dita);
    assertTrue(dita.contains("<li>two</li>"), dita);

    // A true third argument makes a Lightweight DITA topic, as the DOCTYPE text shows.
    String lw = converter.convertText("# T\n\nP", false, true);
    assertTrue(lw.contains("LIGHTWEIGHT DITA Topic"), lw);
    // Blank input converts to nothing, and raises no error.
    assertTrue(converter.convertText("  \n", false, false).isEmpty());
  }
}
