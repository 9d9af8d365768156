/*
 * Tests both directions of the link between the DITA Maps Manager tree and the editors. The first
 * test wires a MapEditorLinker to proxy editor managers and pages, fires the editor-selected event
 * by hand and checks the interval a tree selection sends to the Author selection model. The second
 * starts the whole program with a map and an extra topic, opens topics from the tree's context
 * menu and clicks editor tabs, checking which tree row each tab selects. proxy answers interface
 * calls by method name, and editor wraps a given page in a DitaMapEditor subclass.
 */
package ro.dalvetec.ecss.dita.mapeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.FixedValue;
import net.bytebuddy.matcher.ElementMatchers;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTreeModel;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.dom.AuthorElementImpl;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorSelectionModel;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorManagerListener;
import ro.dalvetec.exml.editor.EditorPage2;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.Oxygen;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.PageAuthor;

/**
 * Linking the DITA Maps Manager with the editor.
 */
public class MapEditorLinkerTest {

  /**
   * Selecting a topicref in the Maps Manager tree selects the same element in the Author page of
   * the map: the link is on by default.
   */
  @Test
  public void testTreeSelectionSelectsTheElementInTheEditor() throws Exception {
    URL mapURL = new URL("file:/m/map.ditamap");
    AuthorDomDocument doc = new AuthorDomDocument(mapURL.toString());
    AuthorElementImpl map = new AuthorElementImpl("map", null);
    AuthorElementImpl first = new AuthorElementImpl("topicref", null);
    AuthorElementImpl second = new AuthorElementImpl("topicref", null);
    doc.addContentNode(map);
    map.addContentNode(first);
    map.addContentNode(second);
    // The offsets nest: map spans 0..9, first 1..4 and second 5..8, and getNodeAtOffset below
    // follows them.
    map.setOffsets(0, 9);
    first.setOffsets(1, 4);
    second.setOffsets(5, 8);
    AuthorDocumentController2 controller = (AuthorDocumentController2) proxy(AuthorDocumentController2.class,
        (name, args) -> {
          switch (name) {
            case "getAuthorDocumentNode":
            case "getModel": return doc;
            case "getNodeAtOffset":
              int offset = (Integer) args[0];
              // For example, offset 6 gives second, offset 2 gives first and offset 0 the map.
              return offset >= 5 ? second : offset >= 1 ? first : map;
            default: return null;
          }
        });
    // The tree model takes the map structure from the proxy controller.
    DitaMapTree tree = new DitaMapTree(new DitaMapTreeModel(controller));

    List<String> selected = new ArrayList<>();
    // Records each interval passed to setSelectionIntervals as start..end; other calls return
    // null.
    AuthorSelectionModel selection = (AuthorSelectionModel) proxy(AuthorSelectionModel.class, (name, args) -> {
      if ("setSelectionIntervals".equals(name)) {
        for (Object i : (List<?>) args[0]) {
          selected.add(((ContentInterval) i).getStartOffset() + ".." + ((ContentInterval) i).getEndOffset());
        }
      }
      return null;
    });
    AuthorEditorAccess editorAccess = (AuthorEditorAccess) proxy(AuthorEditorAccess.class,
        (name, args) -> "getAuthorSelectionModel".equals(name) ? selection : null);
    AuthorAccess access = (AuthorAccess) proxy(AuthorAccess.class,
        (name, args) -> "getEditorAccess".equals(name) ? editorAccess : null);
    // A TagModel subclass in which only getController and getAuthorAccess are overridden, each
    // with a fixed value.
    TagModel viewport = new ByteBuddy().subclass(TagModel.class)
        .method(ElementMatchers.named("getController")).intercept(FixedValue.value(controller))
        .method(ElementMatchers.named("getAuthorAccess")).intercept(FixedValue.value(access))
        .make().load(getClass().getClassLoader()).getLoaded().getDeclaredConstructor().newInstance();

    MapEditorPage mapPage = (MapEditorPage) proxy(MapEditorPage.class,
        (name, args) -> "getMapTree".equals(name) ? tree : null);
    BaseEditor mapEditor = editor(mapURL, mapPage);
    // A one-element array lets the page proxy hand out the author editor, which is only created
    // after the page.
    BaseEditor[] authorEditor = new BaseEditor[1];
    PageAuthor authorPage = (PageAuthor) proxy(PageAuthor.class, (name, args) ->
        "getViewport".equals(name) ? viewport : "getParentEditor".equals(name) ? authorEditor[0] : null);
    // Both editors load the same map URL. The author editor's page is the one whose viewport holds
    // the recording selection model.
    authorEditor[0] = editor(mapURL, authorPage);

    List<EditorManagerListener> mainListeners = new ArrayList<>();
    // Keeps the listener the linker registers, and reports the map editor as selected.
    EditorManager mainManager = (EditorManager) proxy(EditorManager.class, (name, args) -> {
      if ("addEditorManagerListener".equals(name)) {
        mainListeners.add((EditorManagerListener) args[0]);
      }
      return "getSelectedEditor".equals(name) ? mapEditor : null;
    });
    // The second manager reports the author editor as its selected one.
    EditorManager treeManager = (EditorManager) proxy(EditorManager.class,
        (name, args) -> "getSelectedEditor".equals(name) ? authorEditor[0] : null);

    // The constructor registers a listener on mainManager, so mainListeners holds it right after.
    new MapEditorLinker(mainManager, treeManager);
    // Sends the event the main manager would send when the map editor becomes the selected one.
    mainListeners.get(0).editorSelected(mapEditor);
    // Selecting the second topicref must put its interval 5..8 into the author selection.
    tree.setSelectionPath(new TreePath(new Object[] {map, second}));

    // Exactly one interval is set, and it is the second topicref's.
    assertEquals(List.of("5..8"), selected);
  }

  /**
   * From the program's start, with a.dita and c.dita opened from the Maps Manager's context menu
   * and d.dita from the command line: a click on the tab of a topic gives its page the focus and
   * selects the topicref of the topic in the tree; the tab of d.dita, which the map does not refer
   * to, leaves the tree's selection alone.
   */
  @Test
  public void testSelectedTabSelectsItsTopicrefInTheTree(@TempDir Path dir) throws Exception {
    // The map refers to a, b and c, with c nested in b. d.dita exists, but the map does not refer
    // to it.
    Path map = dir.resolve("m.ditamap");
    Files.write(map, ("<map><title>M</title><topicref href=\"a.dita\"/><topicref href=\"b.dita\">"
        + "<topicref href=\"c.dita\"/></topicref></map>").getBytes(StandardCharsets.UTF_8));
    for (String topic : new String[] {"a", "b", "c", "d"}) {
      Files.write(dir.resolve(topic + ".dita"), ("<topic id=\"" + topic + "\"/>").getBytes(StandardCharsets.UTF_8));
    }
    // Starts the program with the map and d.dita as command-line files. The main frame is then
    // found among the visible frames by its class name.
    Oxygen.main(new String[] {map.toString(), dir.resolve("d.dita").toString()});
    Frame main = null;
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && f.getClass().getName().endsWith(".EditorMainFrame")) {
        main = f;
      }
    }
    // The program runs in its own class loader: its parts are reached as Swing components.
    Container manager = (Container) find(main, "MapManagerPanel");
    JTree tree = (JTree) find(manager, "DitaMapTree");
    JTabbedPane area = (JTabbedPane) find(main, "EditorArea");
    JPopupMenu menu = (JPopupMenu) manager.getClass().getMethod("getContextMenu").invoke(manager);
    try {
      // Rows: map, title, a, b, c.
      for (int row : new int[] {2, 4}) {
        // Expanding row 3 brings c to row 4. Rows 2 and 4 are then opened through the Open item of
        // the context menu.
        SwingUtilities.invokeAndWait(() -> {
          tree.expandRow(3);
          tree.setSelectionRow(row);
          for (Component item : menu.getComponents()) {
            if (item instanceof JMenuItem && "Open".equals(((JMenuItem) item).getText())) {
              ((JMenuItem) item).doClick();
            }
          }
        });
      }
      List<Integer> selected = new ArrayList<>();
      for (String tab : new String[] {"a.dita", "d.dita", "c.dita"}) {
        SwingUtilities.invokeAndWait(() -> {
          // Row 3, the topicref of b, is selected before each click. A change of row is then
          // visible, and a click that should change nothing leaves row 3 in place.
          tree.setSelectionRow(3);
          // The press lands 5 pixels inside the tab's bounds, on the tab itself.
          Rectangle bounds = area.getBoundsAt(area.indexOfTab(tab));
          area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
              InputEvent.BUTTON1_DOWN_MASK, bounds.x + 5, bounds.y + 5, 1, false, MouseEvent.BUTTON1));
        });
        // Gives the work started by the click a second to finish, and the row is then read back on
        // the event thread.
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(() -> selected.add(tree.getMinSelectionRow()));
      }
      // a.dita selects row 2, d.dita keeps row 3 and c.dita selects row 4.
      assertEquals(List.of(2, 3, 4), selected);
    } finally {
      // The main frame is disposed even when an assertion fails.
      SwingUtilities.invokeAndWait(main::dispose);
    }
  }

  /**
   * @return The first component under the parent whose class name ends with the name.
   */
  private static Component find(Container parent, String className) {
    // Depth-first search. The name is matched with a leading dot, so a longer class name that
    // merely ends the same way does not count.
    for (Component c : parent.getComponents()) {
      Component found = c.getClass().getName().endsWith("." + className) ? c
          : c instanceof Container ? find((Container) c, className) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * A map editor showing a page.
   */
  private static BaseEditor editor(URL url, EditorPage2 page) {
    // The overrides give the editor exactly the given page and no text page.
    BaseEditor editor = new DitaMapEditor(null, null, null, null) {
      @Override
      protected List<EditorPage2> createEditorPages() {
        return List.of(page);
      }

      @Override
      protected TextPage createTextPage() {
        return null;
      }

      @Override
      public EditorPage2 getCurrentPage() {
        return page;
      }
    };
    // Gives the editor the URL it reports as loaded.
    editor.setLoadedURL(url);
    return editor;
  }

  /**
   * Answers the calls of an interface by method name.
   */
  private static Object proxy(Class<?> type, java.util.function.BiFunction<String, Object[], Object> answer) {
    // Every call is forwarded as its method name and arguments, so the answer for a
    // primitive-returning method must not be null.
    return Proxy.newProxyInstance(MapEditorLinkerTest.class.getClassLoader(), new Class[] {type},
        (p, m, args) -> answer.apply(m.getName(), args));
  }
}
