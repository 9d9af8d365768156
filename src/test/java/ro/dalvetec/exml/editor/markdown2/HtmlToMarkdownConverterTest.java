/*
 * Checks HtmlToMarkdownConverter.htmlToMarkdown on a heading with a paragraph, and on a one-column
 * table.
 */
package ro.dalvetec.exml.editor.markdown2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * HTML converted to Markdown.
 */
class HtmlToMarkdownConverterTest {

  /**
   * Headings, paragraphs, bold text and tables become Markdown.
   */
  @Test
  void htmlToMarkdown() {
    assertEquals("# T\n\na **b**",
        HtmlToMarkdownConverter.htmlToMarkdown("<html><body><h1>T</h1><p>a <b>b</b></p></body></html>"));
    // The XHTML-namespaced table becomes a header row, a --- separator row and a data row, with no
    // trailing newline.
    assertEquals("| h |\n| --- |\n| d |", HtmlToMarkdownConverter.htmlToMarkdown(
        "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table><tr><th>h</th></tr><tr><td>d</td></tr></table></body></html>"));
  }
}
