/*
 * Checks that the validator built for Markdown runs the Schematron that the XML catalog maps to
 * the markdown-as-html URI against the HTML form of the Markdown. The test writes a one-rule
 * Schematron and a catalog into a temporary folder and registers the catalog with the static
 * CatalogResolverFactory. It then builds the validator, scans a short Markdown text and expects
 * only that rule's message. Because the catalog list is shared static state, it is emptied after
 * each test.
 */
package ro.dalvetec.exml.validate.scanners.markdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Markdown is validated through the Schematron the catalog maps for its HTML rendering.
 */
class MarkdownResolverTest {

  /**
   * The temporary folder.
   */
  @TempDir
  File dir;

  /**
   * Forgets the catalog.
   */
  @AfterEach
  void clearCatalogs() {
    // An empty list, not null, leaves the factory with no catalogs, so later tests never resolve
    // through this test's temporary catalog.
    CatalogResolverFactory.setCatalogs(Collections.emptyList());
  }

  /**
   * An image without alternate text breaks the rule of the mapped Schematron.
   */
  @Test
  void markdownAsHtmlSchematron() throws Exception {
    // The context *:img matches img in any namespace. The rule therefore fires whether or not the
    // HTML rendering puts its elements in a namespace.
    Files.write(new File(dir, "md.sch").toPath(), ("<schema xmlns='http://purl.oclc.org/dsdl/schematron' queryBinding='xslt2'>"
        + "<pattern><rule context='*:img'><assert test=\"normalize-space(@alt) != ''\">Images need alternate text.</assert>"
        + "</rule></pattern></schema>").getBytes(StandardCharsets.UTF_8));
    File catalog = new File(dir, "catalog.xml");
    Files.write(catalog.toPath(), ("<catalog xmlns='urn:oasis:names:tc:entity:xmlns:xml:catalog'>"
        + "<uri name='http://www.valtevik.com/schematron/validation/markdown-as-html' uri='md.sch'/></catalog>")
        .getBytes(StandardCharsets.UTF_8));
    // The catalog is registered before the validator is built and used. The relative uri='md.sch'
    // resolves against the catalog's own location, which is the temporary folder.
    CatalogResolverFactory.setCatalogs(Collections.singletonList(catalog.toURI().toURL()));

    ErrorScanner scanner = MarkdownResolver.buildValidator();
    // The system ID only names the document, and a.md never exists on disk; the content comes from
    // the reader. ![](a.png) is an image with empty alternate text, so normalize-space(@alt) is
    // empty and the assert fails exactly once.
    List<DocumentPositionedInfo> problems = scanner.scan(new File(dir, "a.md").toURI().toString(),
        new StringReader("Text\n\n![](a.png)\n"), 0, 1).getProblems();
    assertEquals(1, problems.size(), String.valueOf(problems));
    assertTrue(problems.get(0).getMessage().contains("Images need alternate text."), problems.get(0).getMessage());
  }
}
