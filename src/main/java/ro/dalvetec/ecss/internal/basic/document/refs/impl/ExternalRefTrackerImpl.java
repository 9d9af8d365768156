/*
 * Follows the parse events of one document and records a warning for each local file reference
 * that does not exist, and for each reference that cannot be resolved. elementStarted reads an
 * XLink href, or else a plain href, and resolves it against the document's system ID. Only file
 * URLs are checked on disk. Problems gather in an ordered set that documentStarted clears, so each
 * parse reports only its own findings, which are read back through getProblems.
 */
package ro.dalvetec.ecss.internal.basic.document.refs.impl;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

import org.xml.sax.Attributes;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.internal.builder.dom.events.ExternalRefTracker;
import ro.dalvetec.exml.validate.scanners.ParseEventSpan;

/**
 * Checks that the local files the elements of a document link to (<code>xlink:href</code>,
 * <code>href</code>) exist. Links to other schemes, fragments and URNs are not checked.
 */
public class ExternalRefTrackerImpl implements ExternalRefTracker {

  /** The XLink namespace. */
  private static final String XLINK_NS = "http://www.w3.org/1999/xlink";

  /** The system ID of the document. */
  private final String systemId;

  /** The problems found. */
  private final Set<DocumentPositionedInfo> problems = new LinkedHashSet<DocumentPositionedInfo>();

  /**
   * Constructor.
   *
   * @param systemId The system ID of the document.
   */
  public ExternalRefTrackerImpl(String systemId) {
    this.systemId = systemId;
  }

  @Override
  public void documentStarted() {
    // Clearing here means a tracker reused for a new parse does not report problems from the
    // previous one.
    problems.clear();
  }

  @Override
  public void documentEnded() {
    // Nothing pending.
  }

  @Override
  public void elementStarted(String uri, String localName, String qName, Attributes atts, ParseEventSpan position) {
    // The XLink href takes priority. The plain href is looked up by qualified name only when there
    // is no XLink one.
    String href = atts.getValue(XLINK_NS, "href");
    if (href == null) {
      href = atts.getValue("href");
    }
    // Empty references, fragment references such as "#id", and URNs (matched without regard to
    // case, so "urn:" too) are not checked.
    if (href == null || href.isEmpty() || href.startsWith("#") || href.regionMatches(true, 0, "URN:", 0, 4)) {
      return;
    }
    try {
      // The reference is resolved against the system ID, so "img/b.png" in file:/d/a.xml becomes
      // file:/d/img/b.png. A system ID that is not a URL also lands in the catch.
      URL url = new URL(new URL(systemId), href);
      if ("file".equals(url.getProtocol())) {
        File file = URLUtil.getAbsoluteFileFromFileUrl(url);
        if (file != null && !file.exists()) {
          // The warning points at the end of the start tag, or at -1 for line and column when no
          // span is given.
          DocumentPositionedInfo dpi = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_WARN,
              "The referenced resource does not exist: " + href, systemId,
              position != null ? position.getEndLine() : -1, position != null ? position.getEndColumn() : -1);
          problems.add(dpi);
        }
      }
    } catch (MalformedURLException e) {
      problems.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_WARN,
          "Malformed reference: " + href, systemId,
          position != null ? position.getEndLine() : -1, position != null ? position.getEndColumn() : -1));
    }
  }

  @Override
  public void elementEnded(String uri, String localName, String qName) {
    // Nothing to check.
  }

  @Override
  public Set<DocumentPositionedInfo> getProblems() {
    // null stands for no problems. Otherwise the tracker's own set is returned, not a copy, and
    // the next documentStarted clears it.
    return problems.isEmpty() ? null : problems;
  }
}
