/*
 * Checks RefactorUtilImpl against an empty XMLRefactoringRegistry. Given stylesheet text, it runs
 * that stylesheet on the content from the supplier and passes the result to the sink with no
 * problems. Given an operation id that is not registered, it reports one fatal problem. With no
 * operations registered, the listing is a fixed sentence.
 */
package ro.dalvetec.exml.workspace.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.xmlrefactory.XMLRefactoringRegistry;

/**
 * XML refactoring through the plugin API.
 */
class RefactorUtilImplTest {

  /**
   * An identity template copies every node and attribute. A more specific template replaces each a
   * with an empty b, dropping a's content: <r><a/></r> becomes <r><b/></r>.
   */
  private static final String RENAME_A_TO_B =
      "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
      + "<xsl:template match='node()|@*'><xsl:copy><xsl:apply-templates select='node()|@*'/></xsl:copy></xsl:template>"
      + "<xsl:template match='a'><b/></xsl:template></xsl:stylesheet>";

  /**
   * A custom stylesheet runs on the content given and the sink gets the new content.
   */
  @Test
  void customStylesheetRefactorsTheContent() throws Exception {
    // The URL never has to exist; the content comes from the supplier, and the URL serves as the
    // key in the sink.
    URL url = new URL("file:/doc/x.xml");
    Map<URL, String> sink = new LinkedHashMap<>();
    List<DocumentPositionedInfo> problems = new ArrayList<>();
    // In this call the fourth argument is the stylesheet text itself, and no parameter map is
    // given.
    new RefactorUtilImpl(new XMLRefactoringRegistry()).refactorXMLResources(
        Collections.singletonList(url).iterator(), u -> "<r><a/></r>", sink::put, RENAME_A_TO_B,
        p -> problems.addAll(java.util.Arrays.asList(p)));
    assertEquals(Collections.emptyList(), problems);
    // The sink gets exactly <r><b/></r>, with no XML declaration in front.
    assertEquals("<r><b/></r>", sink.get(url));
  }

  /**
   * An operation that is not registered is reported, and nothing is listed without operations.
   */
  @Test
  void unknownOperationIsReported() throws Exception {
    RefactorUtilImpl util = new RefactorUtilImpl(new XMLRefactoringRegistry());
    List<DocumentPositionedInfo> problems = new ArrayList<>();
    // Here the fourth argument is an operation id with an empty parameter map.
    util.refactorXMLResources(Collections.singletonList(new URL("file:/doc/x.xml")).iterator(),
        u -> "<r/>", (u, c) -> { }, "x", Collections.emptyMap(), p -> problems.addAll(java.util.Arrays.asList(p)));
    assertEquals("The \"x\" refactoring operation cannot be found.", problems.get(0).getMessage());
    assertEquals(DocumentPositionedInfo.SEVERITY_FATAL, problems.get(0).getSeverity());
    // The listing is a fixed sentence rather than an empty string when the registry holds no
    // operations.
    assertEquals("No XML refactoring operations are available", util.listAllAvailableOperations());
  }
}
