/*
 * Builds XPath expressions with ElementXPathBuilder and evaluates them with the JDK XPath engine
 * against a small parsed document. It compares how many nodes each expression selects.
 */
package ro.dalvetec.ecss.component.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The XPath of the Find All Elements dialog.
 */
public class ElementXPathBuilderTest {

  /**
   * Name, attribute value and text conditions select the right elements, case aside when asked.
   */
  @Test
  public void testBuildXPath() throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
        new InputSource(new StringReader("<r><p id='a'>x</p><p id='b'>Y it's</p><q id='b'/></r>")));

    // The empty text adds no text condition, so only the element name and the id equality appear
    // in the expression.
    String byAttribute = new ElementXPathBuilder("p", "", "contains", "id", "b", "equals", false).buildXPath();
    assertEquals("//p[@id = 'b']", byAttribute);
    assertEquals(1, count(doc, byAttribute));

    // An empty element name matches any element, so both the p and the q with id b are counted.
    assertEquals(2, count(doc, new ElementXPathBuilder("", "", "contains", "id", "b", "equals", false).buildXPath()));
    // The text differs from Y it's only in case, so a count of 1 shows that the last argument true
    // ignores case. The apostrophe also has to survive quoting inside the expression.
    assertEquals(1, count(doc, new ElementXPathBuilder("p", "y IT'S", "equals", "", "", "equals", true).buildXPath()));
    // Only the p whose text is x lacks Y.
    assertEquals(1, count(doc, new ElementXPathBuilder("p", "Y", "not contains", "", "", "equals", false).buildXPath()));
  }

  /**
   * @return The number of nodes the XPath selects.
   */
  private static int count(Document doc, String xpath) throws Exception {
    // Evaluated as a NODESET, so the expression must select nodes.
    return ((NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET)).getLength();
  }
}
