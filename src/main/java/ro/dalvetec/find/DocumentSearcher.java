package ro.dalvetec.find;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Searches the documents of a set of sources (files, folders searched in depth) whose names match a
 * wildcard and, when an XPath is given, whose content matches it; every match goes to the callback.
 */
public class DocumentSearcher {

  /**
   * Searches the sources.
   *
   * @param sources The sources.
   * @param fileWildcard The wildcards of the searched file names, comma separated (<code>*</code>,
   * <code>?</code>); <code>null</code> for all.
   * @param options The options.
   * @param callback Receives the files, the matches and the problems.
   * @param text The searched text or expression.
   * @param xpath An XPath a document must match to be searched, <code>null</code> for none.
   *
   * @return The number of matches.
   *
   * @throws CallbackException If the callback stopped the search.
   * @throws FindException If the expression is not valid.
   */
  public int search(Iterator<SearchSource> sources, String fileWildcard, FindOptions options,
      SearchCallback callback, String text, String xpath) throws CallbackException, FindException {
    List<Pattern> wildcards = toPatterns(fileWildcard);
    TextSearcher searcher = new TextSearcher();
    int count = 0;
    while (sources.hasNext()) {
      count += search(sources.next(), wildcards, options, callback, text, xpath, searcher);
    }
    callback.searchFinished();
    return count;
  }

  /**
   * Searches a source: a folder in depth, a file when its name matches.
   */
  private int search(SearchSource source, final List<Pattern> wildcards, FindOptions options,
      SearchCallback callback, String text, String xpath, TextSearcher searcher)
      throws CallbackException, FindException {
    int count = 0;
    callback.onCheckCancel();
    if (source.isDirectory()) {
      SearchSource[] items = source.listItems(item -> item.isDirectory() || matches(wildcards, item.getName()));
      if (items != null) {
        java.util.Arrays.sort(items);
        for (SearchSource item : items) {
          count += search(item, wildcards, options, callback, text, xpath, searcher);
        }
      }
    } else if (matches(wildcards, source.getName())) {
      URL url = source.toURL();
      String systemID = url != null ? url.toExternalForm() : source.getName();
      if (xpath == null || matchesXPath(source, xpath)) {
        callback.onFileStart(url);
        try (Reader reader = source.getReader(new ArrayList<Object>())) {
          count += searcher.search(reader, systemID, options, callback, text, null);
        } catch (IOException e) {
          callback.onProblem(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR,
              e.getMessage(), systemID));
        } finally {
          callback.onFileEnd(url);
        }
      }
    }
    return count;
  }

  /**
   * @return <code>true</code> if the XML document of the source matches the XPath (its boolean
   * value is true); a document that cannot be parsed does not. External entities and DTDs are not
   * loaded.
   *
   * @throws FindException If the XPath is not valid.
   */
  private static boolean matchesXPath(SearchSource source, String xpath) throws FindException {
    try (Reader reader = source.getReader(new ArrayList<Object>())) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(false);
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(null);
      InputSource is = new InputSource(reader);
      URL url = source.toURL();
      is.setSystemId(url != null ? url.toExternalForm() : null);
      Document doc = builder.parse(is);
      Object result = XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.BOOLEAN);
      return Boolean.TRUE.equals(result);
    } catch (IOException | org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
      return false;
    } catch (XPathExpressionException e) {
      throw new FindException(e.getMessage(), e);
    }
  }

  /**
   * @param wildcards Comma separated wildcards, <code>null</code> for all.
   *
   * @return The patterns.
   */
  private static List<Pattern> toPatterns(String wildcards) {
    List<Pattern> patterns = new ArrayList<Pattern>();
    if (wildcards != null) {
      for (String w : wildcards.split(",")) {
        w = w.trim();
        if (!w.isEmpty()) {
          patterns.add(Pattern.compile(w.replace(".", "\\.").replace("?", ".").replace("*", ".*"),
              Pattern.CASE_INSENSITIVE));
        }
      }
    }
    return patterns;
  }

  /**
   * @return <code>true</code> if the name matches a pattern, or there are none.
   */
  private static boolean matches(List<Pattern> patterns, String name) {
    if (patterns.isEmpty()) {
      return true;
    }
    for (Pattern p : patterns) {
      if (name != null && p.matcher(name).matches()) {
        return true;
      }
    }
    return false;
  }
}
