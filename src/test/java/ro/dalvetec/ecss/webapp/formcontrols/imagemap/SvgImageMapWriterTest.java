/*
 * Drives the DITA image map support and its SVG writer against Author engine interfaces faked with
 * dynamic proxies. Each fake answers by method name from a map, and the maps are nested. The
 * access gives a document controller that serializes the image map fragment, plus an editor access
 * with the document URL. The image element gives its attributes and a parent with an empty
 * namespace context. The writer then draws the map's areas as SVG shapes with centred labels.
 */
package ro.dalvetec.ecss.webapp.formcontrols.imagemap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.editor.AuthorInplaceContext;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.webapp.imagemap.WebappImageMapSupport;
import ro.dalvetec.ecss.webapp.markup.MarkupWriter;

/**
 * The image map of a DITA image drawn as SVG for the web form control.
 */
public class SvgImageMapWriterTest {

  /**
   * @param type An interface of the Author engine.
   * @param answers Answers by method name.
   * @return A stand-in that gives those answers (and null for the rest).
   */
  @SuppressWarnings("unchecked")
  private static <T> T engine(Class<T> type, Map<String, Object> answers) {
    // Every interface method goes through this handler; names missing from the map return null.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        (proxy, method, args) -> {
          Object answer = answers.get(method.getName());
          // getAttribute is answered per argument: its map entry is itself a map keyed by
          // attribute name, so href, width and height each give their own AttrValue.
          return "getAttribute".equals(method.getName()) ? ((Map<?, ?>) answer).get(args[0]) : answer;
        });
  }

  /**
   * A rectangle area of a 200x100 image.
   */
  @Test
  public void testRectangleArea() throws Exception {
    // A 200x100 image with one rect area from (10,10) to (50,50), linking to t.dita with the label
    // Intro.
    String imageMap = "<imagemap><image href=\"a.png\" width=\"200\" height=\"100\"/>"
        + "<area><shape>rect</shape><coords>10,10,50,50</coords><xref href=\"t.dita\">Intro</xref></area></imagemap>";
    Map<String, Object> nsAnswers = new HashMap<>();
    // No namespace declarations are in scope for the image.
    nsAnswers.put("getNamespaces", new String[0]);
    Map<String, Object> parent = new HashMap<>();
    parent.put("getNamespaceContext", engine(ro.dalvetec.ecss.extensions.api.node.NamespaceContext.class, nsAnswers));
    Map<String, AttrValue> attrs = new HashMap<>();
    attrs.put("href", new AttrValue("a.png"));
    attrs.put("width", new AttrValue("200"));
    attrs.put("height", new AttrValue("100"));
    Map<String, Object> image = new HashMap<>();
    image.put("getAttribute", attrs);
    image.put("getParentElement", engine(AuthorElement.class, parent));
    Map<String, Object> controller = new HashMap<>();
    // The proxy ignores arguments, so this markup is returned for whatever fragment is asked for.
    controller.put("serializeFragmentToXML", imageMap);
    Map<String, Object> editor = new HashMap<>();
    editor.put("getEditorLocation", new URL("file:/docs/t.dita"));
    Map<String, Object> access = new HashMap<>();
    access.put("getDocumentController",
        engine(ro.dalvetec.ecss.extensions.api.AuthorDocumentController.class, controller));
    access.put("getEditorAccess", engine(ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess.class, editor));

    WebappImageMapSupport support = new ImageMapSupportFactoryImpl().createImageMapSupport(
        new AuthorInplaceContext(engine(AuthorAccess.class, access), engine(AuthorElement.class, image)));
    StringWriter out = new StringWriter();
    // The 0 here is the same index later passed to getAreas.
    new SvgImageMapWriter(support).writeSvg("a.png", 0, true, new MarkupWriter(out));

    String svg = out.toString();
    // The svg size comes from the image's width and height attributes.
    assertTrue(svg.startsWith("<svg width=\"200\" height=\"100\" data-image-href=\"a.png\" font-size=\"10\" version=\"1.1\">"), svg);
    // Corner coordinates become x, y, width and height: 50 - 10 = 40 for both sides.
    assertTrue(svg.contains("<rect class=\"shape\" x=\"10\" y=\"10\" width=\"40\" height=\"40\"/>"), svg);
    // The label sits at the area centre: (10 + 50) / 2 = 30 on each axis.
    assertTrue(svg.contains("<text class=\"label\" x=\"30\" y=\"30\">Intro</text>"), svg);
    assertTrue(svg.endsWith("</svg>"), svg);
    // The one area of the map is found again through the support.
    assertEquals(1, support.getAreas(0).size());
  }
}
