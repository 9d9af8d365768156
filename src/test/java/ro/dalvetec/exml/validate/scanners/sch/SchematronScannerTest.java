/*
 * Runs SchematronScanner on inline documents against a schema with two patterns and one phase.
 * Without a phase both patterns run: p1's assert fails on an item that has no id, and p2's report
 * with the warning role fires on an item with more than one child. With the ids phase only p1
 * runs, so a document that passes p1 gives no messages at all.
 */
package ro.dalvetec.exml.validate.scanners.sch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ValidationResult;

/**
 * Validation against a Schematron schema.
 */
public class SchematronScannerTest {

  /**
   * In p1, <name/> expands to the name of the context element. In p2, <value-of> inserts the child
   * count, and role='warning' makes the report a warning rather than an error. The ids phase
   * activates only p1.
   */
  private static final String SCHEMA =
      "<schema xmlns='http://purl.oclc.org/dsdl/schematron' queryBinding='xslt2'>\n"
      + " <phase id='ids'><active pattern='p1'/></phase>\n"
      + " <pattern id='p1'><rule context='item'>\n"
      + "  <assert test='@id'>Item <name/> needs an id.</assert></rule></pattern>\n"
      + " <pattern id='p2'><rule context='item'>\n"
      + "  <report test='count(*) gt 1' role='warning'>Children: <value-of select='count(*)'/>.</report>\n"
      + " </rule></pattern>\n"
      + "</schema>";

  /**
   * A new InputSource is made on each call because a StringReader can be read only once. The
   * system ID gives the schema a base location.
   */
  private static InputSource schema() {
    InputSource is = new InputSource(new StringReader(SCHEMA));
    is.setSystemId("file:/s.sch");
    return is;
  }

  /**
   * A failed assert is an error on the line of the node, a fired report with the warning role
   * is a warning, and the messages hold the names and values they ask for.
   */
  @Test
  public void testAssertAndReport() {
    ValidationResult result = new SchematronScanner(schema()).scan("file:/d.xml",
        new StringReader("<r>\n<item/>\n<item id='a'><a/><b/></item></r>"), 0, 0);
    List<DocumentPositionedInfo> errors = result.getErrors();
    assertEquals(1, errors.size());
    assertEquals("Item item needs an id.", errors.get(0).getMessage());
    assertEquals(2, errors.get(0).getLine());
    assertEquals(1, result.getWarnings().size());
    assertEquals("Children: 2.", result.getWarnings().get(0).getMessage());
    assertEquals(3, result.getWarnings().get(0).getLine());
  }

  /**
   * A phase runs only its active patterns.
   */
  @Test
  public void testPhase() {
    // The only item here has an id, so p1 finds nothing. p2 would report its two children, but p2
    // is not active in this phase.
    SchematronScanner scanner = new SchematronScanner(schema(), "ids", null);
    ValidationResult result = scanner.scan("file:/d.xml",
        new StringReader("<r><item id='a'><a/><b/></item></r>"), 0, 0);
    // When nothing is found, getMessages gives null rather than an empty list.
    assertNull(result.getMessages());
  }
}
