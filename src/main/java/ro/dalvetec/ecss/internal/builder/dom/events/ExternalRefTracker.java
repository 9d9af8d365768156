package ro.dalvetec.ecss.internal.builder.dom.events;

import java.util.Set;

import org.xml.sax.Attributes;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.scanners.ParseEventSpan;

/**
 * Follows the parse of a document and checks the external resources its elements refer to.
 */
public interface ExternalRefTracker {

  /**
   * The document starts.
   */
  void documentStarted();

  /**
   * The document ends.
   */
  void documentEnded();

  /**
   * An element starts.
   *
   * @param uri The namespace.
   * @param localName The local name.
   * @param qName The qualified name.
   * @param atts The attributes.
   * @param position The span of the start tag.
   */
  void elementStarted(String uri, String localName, String qName, Attributes atts, ParseEventSpan position);

  /**
   * An element ends.
   *
   * @param uri The namespace.
   * @param localName The local name.
   * @param qName The qualified name.
   */
  void elementEnded(String uri, String localName, String qName);

  /**
   * @return The problems found, <code>null</code> if none.
   */
  Set<DocumentPositionedInfo> getProblems();
}
