/*
 * Checks HtmlReportBuilder.buildReport on a map from system ID to problems holding one file with
 * one problem.
 */
package ro.dalvetec.exml.editor.results;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The HTML validation report.
 */
public class HtmlReportBuilderTest {

  /**
   * One file with one error: its heading, the problem row, and no summary.
   */
  @Test
  public void testOneFile() {
    // LinkedHashMap keeps the files in insertion order.
    Map<String, List<DocumentPositionedInfo>> problems = new LinkedHashMap<>();
    problems.put("file:/tmp/a.xml",
        Collections.singletonList(new DocumentPositionedInfo(2, "Bad", "file:/tmp/a.xml", 3, 5)));
    String html = HtmlReportBuilder.buildReport(problems);
    assertTrue(html.contains("<h1>Validation Report</h1>"), html);
    assertTrue(html.contains("id=\"h2-problems-1\""), html);
    assertTrue(html.contains("a.xml"), html);
    assertTrue(html.contains("(1 problem)"), html);
    assertTrue(html.contains("3/5"), html);
    // A single file produces no collapsible details section.
    assertFalse(html.contains("<details"), html);
  }
}
