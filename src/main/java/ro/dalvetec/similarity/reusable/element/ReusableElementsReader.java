package ro.dalvetec.similarity.reusable.element;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import ro.dalvetec.exml.editor.markdown2.MarkdownToDitaConverter;
import ro.dalvetec.exml.workspace.api.util.XMLReaderWithGrammar;
import ro.dalvetec.similarity.files.FileCollector;
import ro.dalvetec.similarity.reusable.replaceblecontent.ElementsIndex;
import ro.dalvetec.xml.XmlSerializer;

/**
 * Reads a XML, HTML or Markdown document and collects the text content of all occurrences of the
 * supplied element names. The text of an element includes the text of all its descendants (nested
 * tags are not ignored). The occurrences are reported to the supplied {@link ElementsIndex} callback.
 *
 * <p>Markdown URLs are converted to XHTML via {@link MarkdownToDitaConverter}; HTML URLs are
 * converted via {@link XmlSerializer#htmlToXhtml}; other URLs are parsed as-is with
 * {@link ro.dalvetec.exml.workspace.impl.xml.XMLReaderProvider#newNonValidatingXMLReader(Object)}.</p>
 */
public class ReusableElementsReader {


  /** URL of the document to be parsed. */
  private final URL url;

  /**
   * The element names (separated by space).
   * E.g.: <code>"element1 element2 element3"</code>
   */
  private String elementNamesSpec;

  /** Callback where to send the results. */
  private ElementsIndex callback;

  /** Optional grammar cache reused across multiple parse() calls for speed. */
  private Object grammarCache;

  /**
   * Constructor.
   * 
   * @param url               URL of the document to be parsed. NOT NULL.
   * @param elementNamesSpec  The element names (separated by space).
   * @param callback          The callback where the results will be sent.
   */
  public ReusableElementsReader(URL url, 
      String elementNamesSpec, 
      ElementsIndex callback) {
    this.url = url;
    this.elementNamesSpec = elementNamesSpec;
    this.callback = callback;
  }

  /**
   * Constructor with a shared grammar cache to speed up repeated parsing.
   *
   * @param url               URL of the document to be parsed. NOT NULL.
   * @param elementNamesSpec  The element names (separated by space).
   * @param callback          The callback where the results will be sent.
   * @param grammarCache      Optional grammar cache previously returned by another reader.
   */
  public ReusableElementsReader(URL url,
      String elementNamesSpec,
      ElementsIndex callback,
      Object grammarCache) {
    this.url = url;
    this.elementNamesSpec = elementNamesSpec;
    this.callback = callback;
    this.grammarCache = grammarCache;
  }
  
  /**
   * Parse for the required element names and notify the callback.
   * 
   * @throws IOException On document read error.
   * @throws SAXException On parse error.
   * @throws ParserConfigurationException On parser config error.
   */
  public void parse() throws IOException, SAXException, ParserConfigurationException {
    // grammarCache may be null on the first call. The reader returns the cache to keep for the
    // next call.
    XMLReaderWithGrammar xmlReaderWithGrammar = new ro.dalvetec.exml.workspace.impl.xml.XMLReaderProvider()
        .newNonValidatingXMLReader(grammarCache);
    XMLReader xmlReader = xmlReaderWithGrammar.getXmlReader();
    // Remember the cache so the next call to parse() can reuse the same grammar.
    this.grammarCache = xmlReaderWithGrammar.getGrammarCache();

    // The extension is taken from the URL path only, and is compared case-insensitively. HTML is
    // checked before Markdown.
    String extension = FilenameUtils.getExtension(url.getPath());
    if ("html".equalsIgnoreCase(extension) || "htm".equalsIgnoreCase(extension)) {
      try (InputStream st = url.openStream()) {
        // The whole HTML document is converted to an XHTML string first, and then that string is
        // parsed instead of the original stream.
        parseSource(xmlReader, new InputSource(new StringReader(convertHtmlToXhtml(new InputSource(st)))));
      }
    } else if (FileCollector.isMarkdownUrl(url)) {
      // The Markdown branch opens and closes its own stream inside convertMarkdownToXhtml.
      parseSource(xmlReader, new InputSource(new StringReader(convertMarkdownToXhtml(url))));
    } else {
      try (InputStream st = url.openStream()) {
        parseSource(xmlReader, new InputSource(st));
      }
    }
  }

  /**
   * Run the handler over a parsed source, dispatching results to the callback.
   */
  private void parseSource(XMLReader xmlReader, InputSource source)
      throws IOException, SAXException {
    // A new handler is made for every parse, so results never carry over between calls.
    ReusableElementsHandler handler = new ReusableElementsHandler(
        url, splitElementNames(elementNamesSpec));
    xmlReader.setContentHandler(handler);
    // The system id lets the parser resolve relative references against the document URL and name
    // it in errors. Without it, a StringReader source has no base location.
    source.setSystemId(url.toExternalForm());
    xmlReader.parse(source);
    List<ReusableElement> results = handler.getResults();
    // Reached only when parsing completed. The callback is also called when the list is empty.
    callback.addElements(url, results);
  }
  
  /** Splits a space-separated element names spec, returning an empty array if none provided. */
  private static String[] splitElementNames(String spec) {
    // Example: "  p  li " gives {"p", "li"}, and a blank spec gives an empty array, so nothing is
    // tracked.
    return Arrays.stream(spec.trim().split("\\s+")).filter(s -> !s.isEmpty()).toArray(String[]::new);
  }

  /** Reads the whole HTML document and returns it as well-formed XHTML. */
  private static String convertHtmlToXhtml(InputSource source) throws IOException, SAXException {
    try {
      return XmlSerializer.htmlToXhtml(source, false, 2, 100);
    } catch (IOException | SAXException e) {
      // IOException and SAXException pass through unchanged. Any other failure is wrapped in an
      // IOException.
      throw e;
    } catch (Exception e) {
      throw new IOException("Failed to convert HTML to XHTML for parsing.", e);
    }
  }

  /** Renders a Markdown document to HTML, converts it to XHTML and returns the result. */
  private static String convertMarkdownToXhtml(URL url) throws IOException {
    try {
      // Read the markdown source as a string and render HTML at the document path.
      try (InputStream st = url.openStream()) {
        // The Markdown source is always decoded as UTF-8.
        String markdownSource = IOUtils.toString(st, StandardCharsets.UTF_8);
        String htmlBody = MarkdownToDitaConverter.getInstance()
            .renderHtmlAt(markdownSource, false, url.toExternalForm());
        return convertHtmlToXhtml(new InputSource(new StringReader(htmlBody)));
      }
    } catch (IOException e) {
      // Because this method declares only IOException, a SAXException from the HTML conversion is
      // wrapped by the next catch.
      throw e;
    } catch (Exception e) {
      throw new IOException("Failed to convert Markdown to XHTML for parsing.", e);
    }
  }

  /** Returns the grammar cache produced by the most recent {@link #parse()} call. */
  public Object getGrammarCache() {
    return grammarCache;
  }
}
