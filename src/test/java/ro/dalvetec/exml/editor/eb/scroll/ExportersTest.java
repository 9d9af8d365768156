/*
 * Runs the DITA, LWDITA and HTML exporters from ConfigStore.exporters on one Markdown text, a
 * level-one heading and a paragraph. Only the fragments each output must contain are checked, and
 * the output is the failure message.
 */
package ro.dalvetec.exml.editor.eb.scroll;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The Markdown exporters of the page's export actions.
 */
class ExportersTest {

  @Test
  void exportsDitaXditaAndHtml() throws Exception {
    String md = "# Hello\n\nWorld";
    String dita = ConfigStore.exporters.get(TopicFormat.DITA).convert(md, null, false, false);
    assertTrue(dita.contains("<title>Hello</title>") && dita.contains("<p>World</p>"), dita);
    String xdita = ConfigStore.exporters.get(TopicFormat.LWDITA).convert(md, null, false, false);
    assertTrue(xdita.contains("<title>Hello</title>"), xdita);
    String html = ConfigStore.exporters.get(TopicFormat.HTML).convert(md, null, false, false);
    // Only the end of the h1 element is fixed, since its start tag may carry attributes.
    assertTrue(html.contains("<h1") && html.contains("Hello</h1>"), html);
  }
}
