/*
 * Builds the Author context menu for an element of a hand-made DOM and checks the item labels,
 * their order and the edit that Toggle comment sends. The viewport is a ByteBuddy subclass of
 * TagModel whose abstract methods all go to one handler. That handler hands out a proxy
 * controller, a proxy selection model and a real Stylesheet. The controller proxy writes its
 * delete and insert calls into the edits list as strings, which the tests compare after running an
 * action.
 */
package ro.dalvetec.ecss.component.ui.contextmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import org.junit.jupiter.api.Test;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.css.Stylesheet;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.dom.AuthorDomElement;
import ro.dalvetec.ecss.extensions.api.AuthorSelectionModel;
import ro.dalvetec.ui.application.PopupMenu;

/**
 * The Author context menu and its edit actions.
 */
public class ContextMenuBuilderTest {

  /**
   * Filled by the controller proxy in call order. JUnit Jupiter creates a new test instance for
   * each test method, so every test starts with an empty list.
   */
  private final List<String> edits = new ArrayList<>();

  /**
   * An Author viewport whose controller records the edits.
   */
  private TagModel viewport() throws Exception {
    // Only serializeFragmentToXML, delete and insertXMLFragment are answered. Any other controller
    // call returns null.
    AuthorDocumentController2 controller = (AuthorDocumentController2) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class[] {AuthorDocumentController2.class}, (p, m, a) -> {
          switch (m.getName()) {
            // The serialized fragment is fixed, which is why the inserted comment wraps
            // <p>text</p>.
            case "serializeFragmentToXML": return "<p>text</p>";
            case "delete": edits.add("delete " + a[0] + ".." + a[1]); return true;
            case "insertXMLFragment": edits.add("insert " + a[0] + " at " + a[1]); return null;
            default: return null;
          }
        });
    // Every boolean query of the selection answers false, and every other call answers null.
    AuthorSelectionModel selection = (AuthorSelectionModel) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class[] {AuthorSelectionModel.class},
        (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null);
    Stylesheet stylesheet = new Stylesheet();
    // Falls back to false for boolean returns and 0 for int returns, so primitive-returning calls
    // on the viewport get a value rather than null.
    InvocationHandler handler = (p, m, a) -> {
      switch (m.getName()) {
        case "getController": return controller;
        case "getSelectionModel": return selection;
        case "getStyleSheet": return stylesheet;
        default: return m.getReturnType() == boolean.class ? Boolean.FALSE
            : m.getReturnType() == int.class ? Integer.valueOf(0) : null;
      }
    };
    // Only abstract methods are intercepted, so TagModel's concrete methods run as written.
    // newInstance needs TagModel to have a no-argument constructor.
    return new ByteBuddy().subclass(TagModel.class).method(ElementMatchers.isAbstract())
        .intercept(InvocationHandlerAdapter.of(handler)).make()
        .load(TagModel.class.getClassLoader()).getLoaded().getDeclaredConstructor().newInstance();
  }

  /**
   * A paragraph in an editable body gets the attribute, element, clipboard, insert, edit and
   * comment items in order; Toggle comment puts the paragraph in a comment.
   */
  @Test
  public void testMenuOfParagraph() throws Exception {
    AuthorDomDocument doc = new AuthorDomDocument("file:/t.dita");
    AuthorDomElement body = new AuthorDomElement("body", null);
    AuthorDomElement p = new AuthorDomElement("p", null);
    doc.addContentNode(body);
    body.addContentNode(p);
    // The offsets 10 and 15 are the range Toggle comment deletes, and 10 is where it inserts the
    // commented fragment.
    p.setOffsets(10, 15);
    TagModel editor = viewport();

    PopupMenu menu = ContextMenuBuilder.createContextMenu(editor, null, p, true, null, null, null, null, null, null);
    List<String> items = new ArrayList<>();
    // Separators become a dash so the expected string shows the groups. Every other component is
    // cast to JMenuItem, so a component of any other kind fails the test.
    for (int i = 0; i < menu.getComponentCount(); i++) {
      items.add(menu.getComponent(i) instanceof JSeparator ? "-" : ((JMenuItem) menu.getComponent(i)).getText());
    }
    assertEquals("[Add attribute, Attributes, -, Select element, Select content, Select parent, -, Cut, Copy, "
        + "Alternate copy, Copy as markdown, Paste, Paste before, Paste after, Insert, Edit, -, Toggle comment, "
        + "Element options]", items.toString());

    ((JMenuItem) menu.getComponent(menu.getComponentCount() - 2)).getAction().actionPerformed(null);
    // Toggle comment is the second-to-last item. It deletes the paragraph's range 10..15, then
    // inserts the serialized paragraph wrapped in an XML comment at the old start offset 10.
    assertEquals("[delete 10..15, insert <!--<p>text</p>--> at 10]", edits.toString());
  }

  /**
   * Under the document node, Cut is disabled and no parent or content selection is offered.
   */
  @Test
  public void testRootElementMenu() throws Exception {
    AuthorDomDocument doc = new AuthorDomDocument("file:/t.dita");
    AuthorDomElement topic = new AuthorDomElement("topic", null);
    doc.addContentNode(topic);
    PopupMenu menu = ContextMenuBuilder.createContextMenu(viewport(), null, topic, true, null, null, null, null, null,
        null);
    // Without Select content and Select parent, index 5 is Cut: Add attribute, Attributes,
    // separator, Select element, separator, then Cut.
    JMenuItem cut = (JMenuItem) menu.getComponent(5);
    assertEquals("Cut", cut.getText());
    assertFalse(cut.isEnabled());
  }
}
