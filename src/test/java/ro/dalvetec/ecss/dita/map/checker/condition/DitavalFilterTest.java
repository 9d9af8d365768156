/*
 * Feeds DITAVAL text to a DitavalFilter and calls accept for elements the way a SAX parse would,
 * checking which are dropped. The tests pair each accept with a pop, just as start and end tags
 * pair. Exclusion is tracked across that nesting, which is how an element inside an excluded one
 * is dropped too.
 */
package ro.dalvetec.ecss.dita.map.checker.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Tests the DITAVAL filter.
 */
public class DitavalFilterTest {

  /**
   * Reads the DITAVAL from a string and gives the in-memory source a system id.
   */
  private static DitavalFilter filter(String ditaval) {
    InputSource in = new InputSource(new StringReader(ditaval));
    in.setSystemId("file:/test.ditaval");
    return new DitavalFilter(in, null, false, false, true);
  }

  /**
   * A SAX attribute list with one CDATA attribute, with no namespace and the same local and
   * qualified name.
   */
  private static AttributesImpl atts(String name, String value) {
    AttributesImpl a = new AttributesImpl();
    a.addAttribute("", name, name, "CDATA", value);
    return a;
  }

  /**
   * An element is dropped only when all its values of an attribute are excluded.
   */
  @Test
  public void testExclude() throws Exception {
    DitavalFilter f = filter("<val><prop att='audience' val='expert' action='exclude'/></val>");
    URL doc = new URL("file:/topic.dita");
    // With its only value excluded the element is dropped, and isExcluded reports it.
    assertFalse(f.accept(null, "p", atts("audience", "expert"), null, doc, null, false));
    assertTrue(f.isExcluded());
    f.pop();
    // novice is not excluded, so one kept value is enough to keep the element.
    assertTrue(f.accept(null, "p", atts("audience", "novice expert"), null, doc, null, false));
    f.pop();
    // The rule names audience, so the same value under platform does not match.
    assertTrue(f.accept(null, "p", atts("platform", "expert"), null, doc, null, false));
  }

  /**
   * A descendant of an excluded element is excluded too.
   */
  @Test
  public void testInheritedExclusion() throws Exception {
    // A prop with no val excludes every value of product.
    DitavalFilter f = filter("<val><prop att='product' action='exclude'/></val>");
    URL doc = new URL("file:/topic.dita");
    assertFalse(f.accept(null, "section", atts("product", "basic"), null, doc, null, false));
    // The p has no attributes but sits inside the excluded section.
    assertFalse(f.accept(null, "p", new AttributesImpl(), null, doc, null, false));
    f.pop();
    f.pop();
    // Once both levels are popped, the same attribute-less p is accepted.
    assertTrue(f.accept(null, "p", new AttributesImpl(), null, doc, null, false));
  }

  /**
   * A duplicated condition is reported once a reporter is set; a grouped value is matched by its
   * group name.
   */
  @Test
  public void testDuplicateAndGroups() throws Exception {
    DitavalFilter f = filter("<val><prop att='audience' val='expert' action='flag' color='red'/>"
        + "<prop att='audience' val='expert' action='exclude'/>"
        + "<prop att='os' val='linux' action='exclude'/></val>");
    List<DocumentPositionedInfo> reports = new ArrayList<>();
    // Duplicates found in the DITAVAL are delivered as soon as the reporter is set. The two
    // audience=expert props give exactly one report.
    f.setReporter(reports::add);
    assertEquals(1, reports.size());
    assertTrue(reports.get(0).getMessage().contains("audience=expert"));
    URL doc = new URL("file:/topic.dita");
    // The excluding duplicate replaced the flagging original.
    assertFalse(f.accept(null, "p", atts("audience", "expert"), null, doc, null, false));
    f.pop();
    // os(linux) groups linux under os, and the os=linux exclusion matches it.
    assertFalse(f.accept(null, "p", atts("platform", "os(linux)"), null, doc, null, false));
    f.pop();
    // win in the os group is not excluded, so the element is kept.
    assertTrue(f.accept(null, "p", atts("platform", "os(linux win)"), null, doc, null, false));
  }
}
