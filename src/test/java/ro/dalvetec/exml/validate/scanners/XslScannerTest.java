/*
 * Compiles XSLT stylesheets and XQuery modules through XslScanner and XQueryScanner. It checks
 * that static errors come back with a line and an error-level severity, and that correct code
 * gives null problems. Library modules must compile without a main body. An import is resolved
 * against the system ID passed to scan.
 */
package ro.dalvetec.exml.validate.scanners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Checking stylesheets and queries by compiling them with Saxon-HE.
 */
public class XslScannerTest {

  /**
   * A static error of a stylesheet is reported on its line; a correct one has no problems.
   */
  @Test
  public void testStylesheetErrors() {
    String bad = "<xsl:stylesheet xmlns:xsl='http://www.w3.org/1999/XSL/Transform' version='2.0'>\n"
        + "<xsl:template match='/'><xsl:value-of select='foo('/></xsl:template></xsl:stylesheet>";
    List<DocumentPositionedInfo> problems = new XslScanner().scan("file:/a.xsl", new StringReader(bad), 0, 0).getProblems();
    assertEquals(2, problems.get(0).getLine());
    // Using >= accepts either error or fatal severity.
    assertTrue(problems.get(0).getSeverity() >= DocumentPositionedInfo.SEVERITY_ERROR);

    String good = "<xsl:stylesheet xmlns:xsl='http://www.w3.org/1999/XSL/Transform' version='2.0'/>";
    assertNull(new XslScanner().scan("file:/a.xsl", new StringReader(good), 0, 0).getProblems());
  }

  /**
   * A library module compiles as a library, an unknown variable is an error.
   */
  @Test
  public void testXQuery() {
    String library = "xquery version '3.1';\nmodule namespace m='urn:m';\ndeclare function m:f() { 1 };";
    // The scanner comes from createForEngine with the "<Default engine>" name. The module
    // declaration makes the text a library module, and it compiles with no problems.
    assertNull(XQueryScanner.createForEngine("<Default engine>", null, null, null, "file:/m.xqm")
        .scan("file:/m.xqm", new StringReader(library), 0, 0).getProblems());
    // "$b" refers to an undeclared variable, giving exactly one problem.
    assertEquals(1, new XQueryScanner().scan("file:/q.xq", new StringReader("$b"), 0, 0).getProblems().size());
  }

  /**
   * A library module that imports another module beside it compiles with no problems.
   */
  @Test
  public void testXQueryLibraryImportingModule(@TempDir Path dir) throws Exception {
    // The imported module is written beside m.xqm so that the relative 'n.xqm' in the import
    // resolves to it.
    Files.write(dir.resolve("n.xqm"), "module namespace n='urn:n';\ndeclare function n:g() { 2 };"
        .getBytes(StandardCharsets.UTF_8));
    String library = "module namespace m='urn:m';\nimport module namespace n='urn:n' at 'n.xqm';\n"
        + "declare function m:f() { n:g() };";
    // The base is the URI m.xqm would have in the temporary directory; the file itself is not
    // written, since its content comes from the string.
    String base = dir.resolve("m.xqm").toUri().toString();
    assertNull(new XQueryScanner().scan(base, new StringReader(library), 0, 0).getProblems());
  }
}
