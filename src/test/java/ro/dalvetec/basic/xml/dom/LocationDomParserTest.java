package ro.dalvetec.basic.xml.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import ro.dalvetec.basic.xml.dom.location.NodeRange;
import ro.dalvetec.xml.parser.ParserCreator;

/**
 * The parsed elements know where their tags stand.
 */
public class LocationDomParserTest {
  /**
   * Start and end tag ranges of a nested element.
   */
  @Test
  public void tagRanges() throws Exception {
    LocationDomParser parser = ParserCreator.newLocationDomParser();
    parser.parse(new StringReader("<root>\n  <p a='1'>text</p>\n</root>"), "file:/t.xml");
    Element p = (Element) parser.getDocument().getDocumentElement().getElementsByTagName("p").item(0);
    NodeRange range = (NodeRange) p.getUserData(LocationDomParser.RANGE_KEY);
    assertEquals(2, range.getSyntacticRange().getStartLine());
    assertEquals(3, range.getSyntacticRange().getStartColumn());
    assertEquals(2, range.getEndElementSyntacticRange().getEndLine());
    assertEquals(20, range.getEndElementSyntacticRange().getEndColumn());
    assertEquals("text", p.getTextContent());
  }
}
