package ro.dalvetec.find;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.workspace.api.standalone.project.SearchParams;

/**
 * Grep in URLs (the search the AI grep tool runs).
 */
public class UrlSearcherTest {

  /**
   * The search stops at the maximum number of matches and gives each with its line and column.
   */
  @Test
  public void testFindInUrls(@TempDir Path dir) throws Exception {
    Path a = dir.resolve("a.xml");
    Path b = dir.resolve("b.xml");
    Files.write(a, "<r>\nfoo bar foo</r>".getBytes(StandardCharsets.UTF_8));
    Files.write(b, "<r>foo</r>".getBytes(StandardCharsets.UTF_8));
    List<URL> urls = Arrays.asList(a.toUri().toURL(), b.toUri().toURL());

    List<DocumentPositionedInfo> hits = UrlSearcher.findInUrls(urls.iterator(),
        new SearchParams(null, "foo", null, false, false, 2));
    assertEquals(2, hits.size());
    assertEquals(a.toUri().toURL().toExternalForm(), new URL(hits.get(1).getSystemID()).toExternalForm());
    assertEquals(2, hits.get(1).getLine());
    assertEquals(9, hits.get(1).getColumn());

    hits = UrlSearcher.findInUrls(urls.iterator(), new SearchParams("b.*", "FOO", null, true, false, 0));
    assertEquals(0, hits.size());
  }

  /**
   * The XPath filter reads a document with a DOCTYPE without loading its DTD or external entities.
   */
  @Test
  public void testXPathFilterLoadsNoExternalEntity(@TempDir Path dir) throws Exception {
    Path a = dir.resolve("a.xml");
    Path b = dir.resolve("b.xml");
    Files.write(dir.resolve("note.txt"), "note".getBytes(StandardCharsets.UTF_8));
    Files.write(a, "<!DOCTYPE r SYSTEM \"r.dtd\"><r>foo</r>".getBytes(StandardCharsets.UTF_8));
    Files.write(b, "<!DOCTYPE r [<!ENTITY n SYSTEM \"note.txt\">]><r>foo &n;</r>".getBytes(StandardCharsets.UTF_8));
    List<URL> urls = Arrays.asList(a.toUri().toURL(), b.toUri().toURL());

    assertEquals(2, UrlSearcher.findInUrls(urls.iterator(), new SearchParams(null, "foo", "/r", false, false, 0)).size());
    assertEquals(0, UrlSearcher.findInUrls(urls.iterator(),
        new SearchParams(null, "foo", "/r[contains(., 'note')]", false, false, 0)).size());
  }

  /**
   * An XPath that is not valid fails the search instead of matching no document.
   */
  @Test
  public void testInvalidXPath(@TempDir Path dir) throws Exception {
    Path a = dir.resolve("a.xml");
    Files.write(a, "<r>foo</r>".getBytes(StandardCharsets.UTF_8));
    List<URL> urls = Arrays.asList(a.toUri().toURL());
    assertThrows(IOException.class,
        () -> UrlSearcher.findInUrls(urls.iterator(), new SearchParams(null, "foo", "/r[", false, false, 0)));
  }
}
