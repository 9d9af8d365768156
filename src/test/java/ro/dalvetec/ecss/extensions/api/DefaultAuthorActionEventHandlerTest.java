/*
 * Tests the Enter and Tab handlers against an editor built entirely from proxies. The editor
 * access has a fixed caret and no selection. The controller returns one element and its content,
 * and it logs each text or XML insert into a shared list. Each test sets the element's start and
 * end offsets on the null characters at both ends of the content string, so string indexes are
 * document offsets. JUnit creates a new instance per test method by default, so the list starts
 * empty in each test.
 */
package ro.dalvetec.ecss.extensions.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.css.Styles;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.dom.AuthorDomElement;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;

/**
 * Tests the Enter and Tab handling of the Author page.
 */
public class DefaultAuthorActionEventHandlerTest {

  /** What the fake controller was asked to do. */
  private final List<String> edits = new ArrayList<>();

  /**
   * An editor over one element with the given content, the caret at the given offset.
   */
  private AuthorAccess access(AuthorDomElement element, String content, int caret) {
    // A new document on each call, holding just the given element.
    AuthorDomDocument doc = new AuthorDomDocument("file:/a.xml");
    doc.addContentNode(element);
    AuthorEditorAccess editor = (AuthorEditorAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {AuthorEditorAccess.class}, (p, m, a) -> {
          switch (m.getName()) {
            case "hasSelection": return false;
            case "getCaretOffset": return caret;
            // Every node is styled as a block.
            case "getStyles": return new Styles("block");
            default: return null;
          }
        });
    AuthorDocumentController ctrl = (AuthorDocumentController) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {AuthorDocumentController.class}, (p, m, a) -> {
          switch (m.getName()) {
            case "getAuthorDocumentNode": return doc;
            // Every offset resolves to the one element, so the handler always finds the caret
            // inside it.
            case "getNodeAtOffset": return element;
            case "getContentCharSequence": return content;
            // Logged as offset:text.
            case "insertText": edits.add("text@" + a[0] + ":" + a[1]); return null;
            case "insertXMLFragmentSchemaAware":
              // Logged as offset:xml; the arguments arrive as xml then offset, so they are swapped
              // here to match insertText's entries.
              edits.add("xml@" + a[1] + ":" + a[0]);
              // A fragment proxy whose methods all return null stands for the inserted result.
              return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AuthorDocumentFragment.class},
                  (p2, m2, a2) -> null);
            case "isEditable": return true;
            default: return null;
          }
        });
    // Only getEditorAccess and getDocumentController answer; every other call returns null.
    return (AuthorAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AuthorAccess.class},
        (p, m, a) -> "getEditorAccess".equals(m.getName()) ? editor
            : "getDocumentController".equals(m.getName()) ? ctrl : null);
  }

  /**
   * Enter inserts the paragraph element of the framework, when it has one.
   */
  @Test
  public void testEnterInsertsParagraph() {
    AuthorDomElement body = new AuthorDomElement("body", null);
    body.setOffsets(0, 10);
    // The body spans 0..10, with the null characters at 0 and 10 marking its ends, and caret 5
    // falls inside "text here".
    AuthorAccess access = access(body, "\0text here\0", 5);
    // Overrides the paragraph hook to name p.
    DefaultAuthorActionEventHandler withPara = new DefaultAuthorActionEventHandler() {
      @Override
      protected String getParagraphElement(AuthorAccess authorAccess) {
        return "p";
      }
    };
    assertTrue(withPara.canHandleEvent(access, AuthorActionEventType.ENTER_NOT_CONSUMED));
    assertTrue(withPara.handleEvent(access, AuthorActionEventType.ENTER_NOT_CONSUMED));
    // The empty p element goes in at the caret offset, 5.
    assertEquals("[xml@5:<p/>]", edits.toString());
    // The base handler names no paragraph element, so it declines Enter.
    assertFalse(new DefaultAuthorActionEventHandler().canHandleEvent(access, AuthorActionEventType.ENTER_NOT_CONSUMED));
  }

  /**
   * Tab in a code block indents the caret line; Shift+Tab needs an indented line.
   */
  @Test
  public void testTabIndentsCodeBlock() {
    AuthorDomElement pre = new AuthorDomElement("pre", null);
    // Positions: the null character at 0, "a = 1" at 1..5, the newline at 6, "b = 2" at 7..11 and
    // the null character at 12.
    String content = "\0a = 1\nb = 2\0";
    // The content is 13 characters long, so the end offset is 13 - 1 = 12, the last null
    // character.
    pre.setOffsets(0, content.length() - 1);
    // Caret 10 is on the second line, which starts at offset 7.
    AuthorAccess access = access(pre, content, 10);
    DefaultAuthorActionEventHandler handler = new DefaultAuthorActionEventHandler();
    assertTrue(handler.canHandleEvent(access, AuthorActionEventType.TAB));
    // The caret line has no leading indentation to remove.
    assertFalse(handler.canHandleEvent(access, AuthorActionEventType.SHIFT_TAB));
    assertTrue(handler.handleEvent(access, AuthorActionEventType.TAB));
    // Two spaces go in at the start of the caret line, offset 7.
    assertEquals("[text@7:  ]", edits.toString());
  }
}
