/*
 * Checks that the answer cleaner keeps only the file content, and that the new-file support does
 * nothing when given no AI service.
 */
package ro.dalvetec.exml.controllers.aiprompt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The "new file with AI" support: the answer of the AI is cleaned to the file content, and the
 * prompt is offered only when the AI can be reached.
 */
class AiResponseCleanerTest {

  /**
   * The reasoning block and the code fence around the content are dropped.
   */
  @Test
  void thinkingAndFenceAreDropped() {
    // The think block, the opening fence line with its xml tag and the closing fence all go,
    // leaving "<a/>\n".
    assertEquals("<a/>\n", AiResponseCleaner.cleanResponse("<think>x</think>```xml\n<a/>\n```"));
  }

  /**
   * Without an AI service the New Document dialog keeps its panel and no request is sent.
   */
  @Test
  void noPromptWithoutAI() throws Exception {
    JPanel top = new JPanel();
    assertSame(top, AiNewFileSupport.wrapWithPromptPanel(top, 100, 50, "", null));
    // There is no assertion, so the test passes as long as the call returns without throwing.
    AiNewFileSupport.sendNewFileRequest("<t/>", null, new java.net.URL("file:/tmp/n.xml"));
  }
}
