/*
 * Crawls a DITA resource and the maps it leads to, breadth first, and reports missing local href
 * and conref targets and any well-formedness errors. scan parses the starting document from the
 * caller's reader, then drains a queue of map URLs that check fills, parsing each URL once. For
 * each element, check passes every non-external reference to checkReference. checkReference
 * resolves the reference against the current resource, reports it when no such file exists, and
 * queues it when isMapReference says it is a map. Listeners hear of the start, of each further
 * resource and of the end.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.validate.DitaCompletenessValidationUnitAdvancedSettingsPO;
import ro.dalvetec.exml.editor.validate.ScanStatusListener;
import ro.dalvetec.exml.validate.ScanResult;
import ro.dalvetec.xml.parser.ParserCreator;

/**
 * Checks a DITA map or topic and the maps it refers to: each local reference (<code>href</code>,
 * <code>conref</code>) must point to a resource that exists, and each resource must be well formed.
 */
public class DitaResourcesScanner extends CompletenessScanner {

  /**
   * The editing context of the validation, may be <code>null</code>.
   */
  protected final Object editingContext;

  /**
   * The settings of the check, may be <code>null</code>.
   */
  protected final DitaCompletenessValidationUnitAdvancedSettingsPO settings;

  /**
   * @param editingContext The editing context of the validation, may be <code>null</code>.
   * @param settings The settings of the check, may be <code>null</code>.
   */
  public DitaResourcesScanner(Object editingContext, DitaCompletenessValidationUnitAdvancedSettingsPO settings) {
    this.editingContext = editingContext;
    this.settings = settings;
  }

  @Override
  public ScanResult scan(String systemId, Reader reader, int readerStartPos, int readerStopPos) {
    for (ScanStatusListener listener : listeners) {
      listener.scanStarted();
    }
    List<DocumentPositionedInfo> problems = new ArrayList<>();
    Set<String> visited = new HashSet<>();
    Deque<String> toCheck = new ArrayDeque<>();
    // The starting document is marked visited first, so a map that refers back to it is not parsed
    // again.
    visited.add(systemId);
    check(systemId, new InputSource(reader), problems, toCheck);
    // A stop request ends the crawl with what has been found so far, and queued URLs are left
    // unchecked.
    while (!toCheck.isEmpty() && !isStopRequested()) {
      String next = toCheck.poll();
      // The queue may hold the same URL several times; only its first poll gets parsed.
      if (visited.add(next)) {
        for (ScanStatusListener listener : listeners) {
          listener.scanningStatusChanged(next);
        }
        // Resources after the first are opened by the parser from their URL rather than from the
        // caller's reader.
        check(next, new InputSource(next), problems, toCheck);
      }
    }
    for (ScanStatusListener listener : listeners) {
      listener.scanEnded();
    }
    ScanResult result = new ScanResult(problems);
    Set<String> urls = new HashSet<>(visited);
    result.setUrls(urls);
    return result;
  }

  /**
   * Parses one resource, reporting its references to missing resources.
   *
   * @param systemId The resource.
   * @param source Its content.
   * @param problems Where the problems go.
   * @param toCheck Where the maps it refers to go, to be checked next.
   */
  private void check(String systemId, InputSource source, List<DocumentPositionedInfo> problems,
      Deque<String> toCheck) {
    // The system ID is what the parser's own errors name and the base it uses for the resource's
    // entities.
    source.setSystemId(systemId);
    try {
      XMLReader xr = ParserCreator.newXRNoValidFakeResolver();
      xr.setContentHandler(new DefaultHandler() {
        private Locator locator;

        @Override
        public void setDocumentLocator(Locator locator) {
          this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
          // Throwing here aborts this parse, and check then drops the resulting exception because
          // a stop is pending.
          if (isStopRequested()) {
            throw new SAXException("Stopped");
          }
          for (String attr : new String[] {"href", "conref"}) {
            String value = atts.getValue(attr);
            // Both attributes of one element are checked independently, and a reference with scope
            // external is never checked.
            if (value != null && !"external".equals(atts.getValue("scope"))) {
              checkReference(systemId, value, isMapReference(localName, atts), locator, problems, toCheck);
            }
          }
        }
      });
      xr.parse(source);
    } catch (SAXParseException e) {
      // A well-formedness error keeps the parser's line and column, and the parse ends there, so
      // later references in the same resource go unchecked.
      problems.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(),
          systemId, e.getLineNumber(), e.getColumnNumber()));
    } catch (SAXException | IOException e) {
      // Other failures, such as a URL that cannot be read, are reported without a position unless
      // a stop caused them.
      if (!isStopRequested()) {
        problems.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(), systemId));
      }
    }
  }

  /**
   * @return <code>true</code> if the element refers to a map to check too.
   */
  protected boolean isMapReference(String localName, Attributes atts) {
    String format = atts.getValue("format");
    String href = atts.getValue("href");
    // Either format="ditamap" counts, or an href whose part before any '#' ends in .ditamap,
    // ignoring case: "Sub.DITAMAP#top" becomes "sub.ditamap" and counts, while "a.dita#m" does
    // not.
    return "ditamap".equals(format) || (href != null && href.toLowerCase(Locale.ROOT).split("#")[0].endsWith(".ditamap"));
  }

  /**
   * Reports a local reference to a resource that does not exist.
   */
  private static void checkReference(String systemId, String reference, boolean isMap, Locator locator,
      List<DocumentPositionedInfo> problems, Deque<String> toCheck) {
    // The fragment is dropped first, so "t.dita#id/x" checks the file t.dita, and a bare "#id"
    // leaves an empty target.
    String target = reference;
    int hash = target.indexOf('#');
    if (hash != -1) {
      target = target.substring(0, hash);
    }
    if (target.isEmpty() || target.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !target.startsWith("file:")) {
      return;
    }
    try {
      // A relative target resolves against the referring resource: "sub/t.dita" from
      // "file:/d/m.ditamap" becomes "file:/d/sub/t.dita".
      URL resolved = new URL(new URL(systemId), target);
      File file = URLUtil.getCanonicalFileFromFileUrl(resolved);
      // When no file is derived from the URL, the reference is neither reported nor followed.
      if (file != null && !file.exists()) {
        problems.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR,
            "Referenced resource does not exist: " + reference, systemId,
            locator != null ? locator.getLineNumber() : 0, locator != null ? locator.getColumnNumber() : 0));
      } else if (file != null && isMap) {
        // Only existing targets flagged as maps are queued, in their resolved absolute form.
        toCheck.add(resolved.toExternalForm());
      }
    } catch (MalformedURLException e) {
      // A system ID or target that cannot form a URL is reported at the current element's
      // position.
      problems.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR,
          "Invalid reference: " + reference, systemId,
          locator != null ? locator.getLineNumber() : 0, locator != null ? locator.getColumnNumber() : 0));
    }
  }
}
