package ro.dalvetec.util.docs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.DomSerializer;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Generates LLM-friendly Markdown mirrors of a Javadoc tree and the root
 * {@code llms.txt} index.
 *
 * <p>For each {@code .html} page emits a sibling {@code .md} file.
 * Writes the root {@code llms.txt} index to the Javadoc {@code baseDir/llms.txt}.
 */
public class JavadocLlmsTxtGenerator {

  /** Logger. */
  private static final Logger logger =
    LoggerFactory.getLogger(JavadocLlmsTxtGenerator.class.getName());

  /**
   * The name has no leading slash, so it is resolved in this class's package.
   */
  private static final String stylesheetName = "javadoc_html_to_markdown.xsl";

  /**
   * The factory is named explicitly, so Saxon must be on the classpath; no other installed XSLT
   * processor is used.
   */
  private static final String transformerFactoryClass =
    "net.sf.saxon.TransformerFactoryImpl";

  /**
   * Command line launcher. Usage:
   * <pre>{@code
   * java ro.dalvetec.util.docs.JavadocLlmsTxtGenerator <javadocRoot> [<siteTitle> [<xslPath>]]
   * }</pre>
   *
   * @param args arg[0] = javadocRoot, arg[1] = site title, arg[2] = XSL path (default: built-in stylesheet).
   */
  public static void main(String[] args) {
    // Exit codes: 1 for bad arguments or setup failures, 2 when any page or the index failed, 0
    // otherwise.
    if (args.length < 1) {
      logger.error("Usage: JavadocLlmsTxtGenerator <javadoc-dir> [<site-title> [<xsl-path>]]");
      System.exit(1);
    }
    File javadocRoot = new File(args[0]);
    String title = args.length > 1 ? args[1] : "Oxygen XML Editor API";
    File stylesheetFile = args.length > 2 ? new File(args[2]) : null;
    if (!javadocRoot.isDirectory()) {
      logger.error("Not a directory: " + javadocRoot.getAbsolutePath());
      System.exit(1);
    }
    Templates stylesheet;
    try {
      stylesheet = loadStylesheet(stylesheetFile);
    } catch (Exception e) {
      logger.error("Failed to load stylesheet: " + e.getMessage(), e);
      System.exit(1);
      // Unreachable at run time, but it lets the compiler see that stylesheet is assigned below.
      return;
    }
    XPath xpath = XPathFactory.newInstance().newXPath();
    List<File> htmlFiles = new ArrayList<File>();
    collectHtmlFiles(javadocRoot, htmlFiles);
    // Case-insensitive path order makes the index order independent of listFiles order, which
    // varies by platform.
    Collections.sort(htmlFiles, new Comparator<File>() {
      @Override
      public int compare(File a, File b) {
        return a.getAbsolutePath().compareToIgnoreCase(b.getAbsolutePath());
      }
    });
    List<PageEntry> pages = new ArrayList<PageEntry>();
    int ok = 0;
    int failed = 0;
    // The index carries the notice of the first page that has one, in sorted order.
    String sampleLegal = null;
    for (File f : htmlFiles) {
      try {
        PageEntry entry = convertFile(f, javadocRoot, stylesheet, xpath);
        pages.add(entry);
        if (sampleLegal == null && entry.legalNotice != null) {
          sampleLegal = entry.legalNotice;
        }
        ok++;
      } catch (Exception e) {
        failed++;
        logger.warn("Failed to convert " + f.getAbsolutePath() + ": " + e.getMessage());
        System.err.println("[JavadocLlmsTxtGenerator] " + f.getName() + ": " + e);
        // Stack traces are limited to the first three failures to bound the output; every failure
        // is still logged.
        if (failed <= 3) {
          e.printStackTrace(System.err);
        }
      }
    }
    try {
      writeIndex(javadocRoot, title, pages, sampleLegal);
    } catch (IOException e) {
      logger.warn("Failed to write root llms.txt: " + e.getMessage());
      // A failed index counts as a failure, so the exit code becomes 2.
      failed++;
    }
    logger.info("Generated " + ok + " .md files + root llms.txt (" + failed
      + " failed) under " + javadocRoot.getAbsolutePath());
    System.exit(failed == 0 ? 0 : 2);
  }

  /**
   * Loads the Saxon stylesheet from a file path if given, otherwise from the
   * bundled classpath resource.
   */
  private static Templates loadStylesheet(File stylesheetFile) throws Exception {
    TransformerFactory tf =
      TransformerFactory.newInstance(transformerFactoryClass, null);
    if (stylesheetFile != null) {
      return tf.newTemplates(new StreamSource(stylesheetFile));
    }
    URL xsltURL = JavadocLlmsTxtGenerator.class.getResource(stylesheetName);
    if (xsltURL == null) {
      throw new IllegalStateException(
        "Cannot find " + stylesheetName + " on classpath next to "
        + JavadocLlmsTxtGenerator.class.getName());
    }
    // Passing the URL as system id lets relative imports and includes in the stylesheet resolve
    // against its location.
    return tf.newTemplates(new StreamSource(xsltURL.toExternalForm()));
  }

  /**
   * Writes the root {@code llms.txt} index to {@code baseDir/llms.txt} linking
   * every generated {@code .md} page. It follows the llms.txt convention (H1 title,
   * {@code ## API Pages} with a {@code - [Title](url.md)} bullet per entry).
   *
   * @param baseDir Javadoc output directory; {@code llms.txt} is written in it.
   * @param siteTitle Site Title.
   * @param pages list of extracted {@link PageEntry}.
   * @param legalNotice legal notice/copyright text to append, or {@code null}.
   * @throws IOException if {@code llms.txt} cannot be written.
   */
  private static void writeIndex(File baseDir, String siteTitle,
                                 List<PageEntry> pages, String legalNotice) throws IOException {
    File idx = new File(baseDir, "llms.txt");
    // Any existing llms.txt is truncated and rewritten.
    try (BufferedWriter out = Files.newBufferedWriter(idx.toPath(), StandardCharsets.UTF_8)) {
      out.write("# " + siteTitle);
      out.newLine();
      out.newLine();
      out.write("## API Pages");
      out.newLine();
      out.newLine();
      for (PageEntry p : pages) {
        out.write("- [" + p.title + "](" + p.href + ")");
        out.newLine();
      }
      // The separator is written only together with a non-empty notice.
      if (legalNotice != null && !legalNotice.isEmpty()) {
        out.newLine();
        out.write("---");
        out.newLine();
        out.newLine();
        out.write(legalNotice);
        out.newLine();
      }
    }
  }

  /**
   * Recursively collects every {@code .html} file under {@code dir} into {@code out}.
   *
   * @param dir directory.
   * @param out list to fill.
   */
  private static void collectHtmlFiles(File dir, List<File> out) {
    File[] children = dir.listFiles();
    // listFiles returns null for unreadable directories; these are skipped without error.
    if (children == null) {
      return;
    }
    for (File child : children) {
      if (child.isDirectory()) {
        collectHtmlFiles(child, out);
      } else if (child.getName().toLowerCase().endsWith(".html")) {
        out.add(child);
      }
    }
  }

  /**
   * Converts one HTML page to its Markdown sibling and its root index entry.
   *
   * @param htmlFile  the page.
   * @param sdkRoot HTML source root; used to compute the relative href.
   * @param stylesheet   the compiled stylesheet.
   * @param xpath    reusable XPath evaluator.
   * @return the {@link PageEntry} for the root index.
   * @throws Exception if conversion or parsing fails.
   */
  private static PageEntry convertFile(File htmlFile, File sdkRoot,
                                       Templates stylesheet, XPath xpath) throws Exception {
    Document doc = parseHtml(htmlFile);
    String htmlTitle = extractTitle(doc, xpath);
    if (htmlTitle == null || htmlTitle.isEmpty()) {
      htmlTitle = htmlFile.getName();
    }
    String legalNotice = extractLegalCopy(doc, xpath);
    File mdFile = new File(htmlFile.getParentFile(), markdownName(htmlFile.getName()));
    // A new Transformer for each page; only the compiled Templates is shared.
    Transformer xformer = stylesheet.newTransformer();
    // Text output overrides the stylesheet's own output method, so no markup escaping is added.
    xformer.setOutputProperty(OutputKeys.METHOD, "text");
    xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    StringWriter rawOutput = new StringWriter();
    xformer.transform(new DOMSource(doc), new StreamResult(rawOutput));
    String markdown = tidyMarkdown(rawOutput.toString());
    try (BufferedWriter out = Files.newBufferedWriter(mdFile.toPath(), StandardCharsets.UTF_8)) {
      out.write(markdown);
    }
    // Backslashes become slashes so hrefs work on Windows, e.g. "ro\sync\Foo.html" gives
    // "ro/dalvetec/Foo.md".
    String relativeHref = sdkRoot.toPath().relativize(htmlFile.toPath())
      .toString().replace('\\', '/');
    int slash = relativeHref.lastIndexOf('/');
    String mdHref = (slash >= 0 ? relativeHref.substring(0, slash + 1) : "")
      + markdownName(htmlFile.getName());
    return new PageEntry(mdHref, htmlTitle, legalNotice);
  }

  /**
   * Removes the artifacts the HTML-to-text pass leaves behind: decodes leftover entities
   * ({@code &lt;}, {@code &gt;}, ...), replaces no-break spaces, drops lines that hold only
   * Javadoc's lone {@code *} continuation marker, and collapses runs of blank lines.
   *
   * @param raw text produced by the stylesheet.
   * @return tidied Markdown.
   */
  private static String tidyMarkdown(String raw) {
    String md = raw;
    // "&amp;" goes last: "&amp;lt;" must become "&lt;", not "<".
    md = md.replace("&lt;", "<").replace("&gt;", ">")
      .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    md = md.replace('\u00A0', ' ');
    // Whitespace-only lines are emptied first so the blank-run collapse below sees them as blank.
    md = md.replaceAll("(?m)^[ \\t]+$", "");
    // The \R? also removes the line break, so a "*" line leaves no empty line behind.
    md = md.replaceAll("(?m)^[ \\t]*\\* *$\\R?", "");
    md = md.replaceAll("[ \\t]+\\n", "\n");
    // Three or more line breaks become one blank line, e.g. "a\n\n\n\nb" becomes "a\n\nb".
    md = md.replaceAll("\\n{3,}", "\n\n");
    md = md.trim();
    // The result always ends in exactly one newline; empty input yields "\n".
    return md + "\n";
  }

  /**
   * Parses an HTML file into a W3C DOM document using HtmlCleaner, with
   * namespace-awareness disabled.
   *
   * @param htmlFile the HTML file to parse.
   * @return a well-formed XML DOM representation of the HTML.
   * @throws Exception if the file cannot be read or parsed.
   */
  private static Document parseHtml(File htmlFile) throws Exception {
    HtmlCleaner cleaner = new HtmlCleaner();
    CleanerProperties props = cleaner.getProperties();
    // With namespaces off, unprefixed XPath such as //h1 matches the elements.
    props.setNamespacesAware(false);
    props.setOmitXmlDeclaration(true);
    TagNode root;
    try (InputStream in = Files.newInputStream(htmlFile.toPath())) {
      // Javadoc writes its pages in UTF-8.
      root = cleaner.clean(in, "UTF-8");
    }
    return new DomSerializer(props, false).createDOM(root);
  }

  /**
   * Returns the text of the first {@code h1} in the page, whitespace-collapsed,
   * or {@code null} when there is none.
   *
   * @param doc   the parsed document.
   * @param xpath evaluator.
   * @return the title, or null.
   */
  private static String extractTitle(Document doc, XPath xpath) {
    try {
      // The parentheses pick the first h1 in the whole document, not the first h1 under each
      // parent.
      String expr = "(//h1)[1]";
      Node h1 = (Node) xpath.evaluate(expr, doc, XPathConstants.NODE);
      if (h1 == null) {
        return null;
      }
      String text = h1.getTextContent();
      if (text == null) {
        return null;
      }
      return text.trim().replaceAll("\\s+", " ");
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns the first {@code legal-copy}/{@code legalCopy} block in the page, collapsed
   * to a single line, or {@code null}.
   *
   * @param doc   the parsed document.
   * @param xpath evaluator.
   * @return the legal copy text, or null.
   */
  private static String extractLegalCopy(Document doc, XPath xpath) {
    try {
      // contains() is a substring test, so a class like "legal-copy-footer" also matches.
      String expr = "(//*[contains(@class, 'legal-copy') or contains(@class, 'legalCopy')])[1]";
      Node copy = (Node) xpath.evaluate(expr, doc, XPathConstants.NODE);
      if (copy == null) {
        return null;
      }
      String text = copy.getTextContent();
      if (text == null) {
        return null;
      }
      // Java's \s does not match U+00A0, so no-break spaces are replaced before collapsing.
      text = text.replace('\u00A0', ' ');
      text = text.trim().replaceAll("\\s+", " ");
      // An empty notice becomes null so the index treats it as absent.
      return text.isEmpty() ? null : text;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Computes the Markdown sibling filename: drops a trailing {@code .html}
   * and appends {@code .md}.
   *
   * @param htmlName File name.
   * @return the {@code .md} filename.
   */
  private static String markdownName(String htmlName) {
    // The search is case-insensitive but the base keeps its case: "Foo.HTML" gives "Foo.md".
    String lower = htmlName.toLowerCase();
    int idx = lower.lastIndexOf(".html");
    String base = idx >= 0 ? htmlName.substring(0, idx) : htmlName;
    return base + ".md";
  }

  /**
   * One root-index entry: link, title, plus an optional legal notice.
   */
  private static class PageEntry {
    /** Relative href to the page's {@code .md} sibling. */
    final String href;
    /** Page title (the {@code h1} text). */
    final String title;
    /** Optional legal/copyright notice shown in the index. */
    final String legalNotice;

    PageEntry(String href, String title, String legalNotice) {
      this.href = href;
      this.title = title;
      this.legalNotice = legalNotice;
    }
  }
}
