/*
 * Replaces the Application singleton with one that records each question and answers with a
 * scripted button id, then drives TrustedHostChecker against the trusted.hosts option. A listed
 * host passes without a question. Answer 1 allows the host and appends it to the list. Answer 2
 * throws UntrustedHostException and is remembered, so a repeated request throws without asking
 * again. The previous Application and an empty list are restored in finally.
 */
package ro.dalvetec.ui.application.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.security.UntrustedHostException;

/**
 * Hosts outside the trusted list need the user's consent, which can be remembered.
 */
public class TrustedHostCheckerTest {

  @Test
  public void untrustedHostsAreAskedAboutAndAnswersKept() throws Exception {
    List<String> questions = new ArrayList<>();
    int[] answer = new int[1];
    Application previous = Application.getInstance();
    Application.setInstance(new Application() {
      @Override
      public int[] showComplexQuestionDialog(String title, String message, String[] buttonNames,
          int[] buttonIds, String checkboxMessage, int cancelId, String linkText, String helpPageId,
          boolean checkboxSelected) {
        questions.add(message);
        // The first element carries the scripted answer; the second is always 0.
        return new int[] {answer[0], 0};
      }
    });
    Options options = Options.getInstance();
    options.setStringArrayProperty("trusted.hosts", new String[] {"a.test:443"});
    try {
      TrustedHostChecker checker = new TrustedHostChecker(null);
      checker.verifyHost("a.test:443", "x", false);
      assertEquals(0, questions.size());

      // Allow and remember; the question names the host.
      answer[0] = 1;
      checker.verifyHost("b.test:443", "x", false);
      assertEquals(1, questions.size());
      assertTrue(questions.get(0).contains("b.test"), questions.get(0));
      // The allowed host is appended after the existing entry, keeping the order.
      assertArrayEquals(new String[] {"a.test:443", "b.test:443"}, options.getStringArrayProperty("trusted.hosts"));

      // A refusal is kept for a while: the second request is refused without asking.
      answer[0] = 2;
      assertThrows(UntrustedHostException.class, () -> checker.verifyHost("c.test:443", "x", false));
      assertThrows(UntrustedHostException.class, () -> checker.verifyHost("c.test:443", "x", false));
      // Two questions: one for b.test and one for the first c.test request only.
      assertEquals(2, questions.size());
    } finally {
      Application.setInstance(previous);
      options.setStringArrayProperty("trusted.hosts", new String[0]);
    }
  }
}
