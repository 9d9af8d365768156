/*
 * Parses the document with a namespace-aware SAX parser and counts cells per row on a stack of
 * open tables. Each stack entry is an int array: index 0 holds the expected column count (-1 until
 * known), 1 the cells counted in the current row, and 2 a flag, 1 for an entry opened by a table
 * element and 0 for a tgroup. Rows and cells always apply to the innermost open entry, and at each
 * row end a count that differs becomes an error placed at the parser's position.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The "Table Layout Validation" engine: checks that each row of a CALS table
 * (<code>tgroup/@cols</code>) has as many entries as the table has columns, and that the rows of
 * an HTML table span the same number of columns (<code>colspan</code> counted).
 */
public class TableLayoutScanner extends BaseScanner {

  @Override
  protected String getName() {
    return "Table Layout Validation";
  }

  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader reader, int checkTarget,
      int optionsBitSet) {
    ScannerRegistry.reportStart(getEngineName(), systemID, null);
    EngineProblems problems = new EngineProblems(getEngineName(), systemID);
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XMLReader xmlReader = factory.newSAXParser().getXMLReader();
      // Parse errors go to the same collector as they happen, so well-formedness errors appear
      // beside the layout ones.
      xmlReader.setErrorHandler(problems);
      xmlReader.setContentHandler(new DefaultHandler() {
        /** The document locator. */
        private Locator locator;
        /** For each open table: its column count (-1 while not known) and the cells of the open row. */
        private final Deque<int[]> tables = new ArrayDeque<int[]>();

        @Override
        public void setDocumentLocator(Locator locator) {
          this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
          if ("tgroup".equals(localName)) {
            int cols = -1;
            try {
              // A missing cols attribute fails with a null pointer and a non-number with a format
              // error; both leave the count at -1.
              cols = Integer.parseInt(atts.getValue("cols").trim());
            } catch (RuntimeException e) {
              // No column count: rows are compared with the first one.
            }
            tables.push(new int[] {cols, 0, 0});
          } else if ("table".equals(localName) && uri.isEmpty() || "http://www.w3.org/1999/xhtml".equals(uri) && "table".equals(localName)) {
            // The flag 1 lets the matching table end pop this entry and not a tgroup inside it.
            tables.push(new int[] {-1, 0, 1});
          } else if (!tables.isEmpty() && ("row".equals(localName) || "tr".equals(localName))) {
            // A new row restarts the cell count of the innermost table.
            tables.peek()[1] = 0;
          } else if (!tables.isEmpty() && ("entry".equals(localName) || "td".equals(localName) || "th".equals(localName))) {
            int span = 1;
            String colspan = atts.getValue("colspan");
            if (colspan != null) {
              try {
                span = Integer.parseInt(colspan.trim());
              } catch (NumberFormatException e) {
                span = 1;
              }
            }
            // A cell adds its colspan, or 1 when that is absent or not a number: td colspan="2"
            // followed by td makes 3.
            tables.peek()[1] += span;
          }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          // End tags outside any table are ignored.
          if (tables.isEmpty()) {
            return;
          }
          // A tgroup end always pops; a table end pops only an entry opened by a table element.
          if ("tgroup".equals(localName) || "table".equals(localName) && tables.peek()[2] == 1) {
            tables.pop();
          } else if ("row".equals(localName) || "tr".equals(localName)) {
            int[] table = tables.peek();
            if (table[0] == -1) {
              // The first row fixes the count when cols was unknown: rows of 3, then 2 cells give
              // "The row has 2 cells, but the table has 3 columns."
              table[0] = table[1];
            } else if (table[1] != table[0]) {
              problems.add(DocumentPositionedInfo.SEVERITY_ERROR,
                  "The row has " + table[1] + " cells, but the table has " + table[0] + " columns.",
                  null, locator.getLineNumber(), locator.getColumnNumber());
            }
          }
        }
      });
      InputSource is = new InputSource(reader);
      is.setSystemId(systemID);
      xmlReader.parse(is);
    } catch (SAXParseException e) {
      // Already reported.
    } catch (SAXException | IOException | ParserConfigurationException e) {
      // Other parser or I/O failures become one fatal problem with no position.
      problems.add(DocumentPositionedInfo.SEVERITY_FATAL, e.getMessage(), null, 0, 0);
    }
    List<DocumentPositionedInfo> result = problems.getProblems();
    ScannerRegistry.reportEnd(result == null ? 0 : result.size());
    return result;
  }
}
