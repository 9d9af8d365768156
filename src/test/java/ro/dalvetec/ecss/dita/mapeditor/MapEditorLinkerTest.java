package ro.dalvetec.ecss.dita.mapeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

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
import ro.dalvetec.exml.editor.xmleditor.pageauthor.PageAuthor;

/**
 * Linking the DITA Maps Manager with the editor (job D14).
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
              return offset >= 5 ? second : offset >= 1 ? first : map;
            default: return null;
          }
        });
    DitaMapTree tree = new DitaMapTree(new DitaMapTreeModel(controller));

    List<String> selected = new ArrayList<>();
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
    TagModel viewport = new ByteBuddy().subclass(TagModel.class)
        .method(ElementMatchers.named("getController")).intercept(FixedValue.value(controller))
        .method(ElementMatchers.named("getAuthorAccess")).intercept(FixedValue.value(access))
        .make().load(getClass().getClassLoader()).getLoaded().getDeclaredConstructor().newInstance();

    MapEditorPage mapPage = (MapEditorPage) proxy(MapEditorPage.class,
        (name, args) -> "getMapTree".equals(name) ? tree : null);
    BaseEditor mapEditor = editor(mapURL, mapPage);
    BaseEditor[] authorEditor = new BaseEditor[1];
    PageAuthor authorPage = (PageAuthor) proxy(PageAuthor.class, (name, args) ->
        "getViewport".equals(name) ? viewport : "getParentEditor".equals(name) ? authorEditor[0] : null);
    authorEditor[0] = editor(mapURL, authorPage);

    List<EditorManagerListener> mainListeners = new ArrayList<>();
    EditorManager mainManager = (EditorManager) proxy(EditorManager.class, (name, args) -> {
      if ("addEditorManagerListener".equals(name)) {
        mainListeners.add((EditorManagerListener) args[0]);
      }
      return "getSelectedEditor".equals(name) ? mapEditor : null;
    });
    EditorManager treeManager = (EditorManager) proxy(EditorManager.class,
        (name, args) -> "getSelectedEditor".equals(name) ? authorEditor[0] : null);

    new MapEditorLinker(mainManager, treeManager);
    mainListeners.get(0).editorSelected(mapEditor);
    tree.setSelectionPath(new TreePath(new Object[] {map, second}));

    assertEquals(List.of("5..8"), selected);
  }

  /**
   * A map editor showing a page.
   */
  private static BaseEditor editor(URL url, EditorPage2 page) {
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
    editor.setLoadedURL(url);
    return editor;
  }

  /**
   * Answers the calls of an interface by method name.
   */
  private static Object proxy(Class<?> type, java.util.function.BiFunction<String, Object[], Object> answer) {
    return Proxy.newProxyInstance(MapEditorLinkerTest.class.getClassLoader(), new Class[] {type},
        (p, m, args) -> answer.apply(m.getName(), args));
  }
}
