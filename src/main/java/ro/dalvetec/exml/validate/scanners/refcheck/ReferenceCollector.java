/*
 * Handles SAX parse events to gather reference data from one document, then packages it with
 * buildResult. startElement opens a ReferenceBuilder for each dmRef or pmRef, passes the child
 * elements to it, and endElement turns it into a complete descriptor or an incomplete code. Along
 * the way it records id attributes, infoEntityIdent values, ICN hrefs and externalPubRef hrefs. An
 * optional tracker receives each event with a span that runs from the previous event's position to
 * the current one.
 */
package ro.dalvetec.exml.validate.scanners.refcheck;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.exml.validate.scanners.ParseEventSpan;

/**
 * SAX handler that collects S1000D references from a document.
 * Extracts dmRef, pmRef, and externalPubRef elements, along with
 * entity references (infoEntityIdent, xlink:href with ICN).
 */
class ReferenceCollector extends DefaultHandler {

  private static final String ENTITY_IDENT_ATTR = "infoEntityIdent";
  private static final String HREF_ATTR = "href";
  private static final String ICN_PREFIX = "URN:S1000D:ICN-";
  private static final String ID_ATTR = "id";
  /**
   * Counts the characters before "ICN-", so "URN:S1000D:ICN-X1" becomes "ICN-X1".
   */
  private static final int S1000D_PREFIX_LENGTH = "URN:S1000D:".length();
  private static final String REFERRED_FRAGMENT_ATTR = "referredFragment";

  /**
   * Set from the first element seen and never changed afterwards.
   */
  private String rootElement;

  private final List<RefDescriptor> modules = new ArrayList<>();
  private final List<IncompleteRefCode> incompletes = new ArrayList<>();
  private final List<EntityRef> entityRefs = new ArrayList<>();
  private final List<ReferenceInfo> externalPubRefs = new ArrayList<>();
  private final Set<String> ids = new HashSet<>();

  private Locator locator;
  /**
   * Nesting counters for open content and brexDmRef elements, so each new reference can record
   * whether it lies inside them.
   */
  private int contentDepth;
  private int brexDepth;
  /**
   * Filled by unparsedEntityDecl, which SAX reports from the DTD before any elements, and used to
   * resolve infoEntityIdent names to system IDs.
   */
  private final Map<String, String> unparsedEntities = new HashMap<>();

  // Optional listener notified of the SAX events
  private final ro.dalvetec.ecss.internal.builder.dom.events.ExternalRefTracker listener;

  /**
   * End position of the last tracker event; both stay -1 until the first update.
   */
  private int lineNumber = -1;
  private int columnNumber = -1;

  // Current reference being built
  private ReferenceBuilder currentRef;

  ReferenceCollector(ro.dalvetec.ecss.internal.builder.dom.events.ExternalRefTracker listener) {
    this.listener = listener;
  }

  /**
   * Build the result from the collected data.
   */
  DocumentReferences buildResult(URL url) {
    // Hands over the collector's own lists and set, so call this once parsing has finished.
    return new DocumentReferences(
      url, rootElement, modules, incompletes,
      entityRefs, externalPubRefs, ids
    );
  }

  @Override
  public void setDocumentLocator(Locator l) {
    this.locator = l;
  }

  @Override
  public void startDocument() throws SAXException {
    if (this.listener != null) {
      // The position is stored before notifying, so the next event's span starts here.
      this.updatePosition();
      this.listener.documentStarted();
    }
  }

  @Override
  public void endDocument() throws SAXException {
    if (this.listener != null) {
      this.updatePosition();
      this.listener.documentEnded();
    }
  }

  @Override
  public void startElement(
      String uri, String localName, String qName, Attributes atts) {
    // Notify listener
    if (listener != null) {
      // The span is built before updatePosition, so it covers the range from the previous event to
      // this start tag.
      listener.elementStarted(uri, localName, qName, atts, currentPosition());
      updatePosition();
    }

    String elementName = elementName(localName, qName);
    SourcePosition sourcePosition = SourcePosition.fromLocator(locator);

    if (rootElement == null) {
      rootElement = elementName;
    }

    // Track content/brex depth
    if ("content".equals(elementName)) {
      contentDepth++;
    } else if ("brexDmRef".equals(elementName)) {
      brexDepth++;
    }
    // The inside-content and inside-brex flags are captured at the moment the reference opens.
    if (isReferenceElement(elementName)) {
      currentRef = new ReferenceBuilder(
        "dmRef".equals(elementName),
        contentDepth > 0, brexDepth > 0,
        atts.getValue(REFERRED_FRAGMENT_ATTR),
        sourcePosition
      );
    } else if (currentRef != null) {
      // Elements nested in an open reference describe it, so they are passed to the builder.
      currentRef.readTag(elementName, atts);
    }
    String idAttr = atts.getValue(ID_ATTR);
    if (idAttr != null) {
      // Values are trimmed, and repeated ids collapse into one set entry.
      ids.add(idAttr.trim());
    }

    final String entityIdent = trimToNull(atts.getValue(ENTITY_IDENT_ATTR));
    if (entityIdent != null) {
      // The resolved name is null when no unparsed entity with this name was declared.
      entityRefs.add(new EntityRef(
        entityIdent, unparsedEntities.get(entityIdent), sourcePosition
      ));
    }

    final String href = trimToNull(
      atts.getValue("http://www.w3.org/1999/xlink", HREF_ATTR)
    );
    if (href != null) {
      // The prefix match ignores case, but the substring keeps the original case of the href.
      if (href
        .toUpperCase(Locale.ROOT)
        .startsWith(ICN_PREFIX)) {
        String icn = href.substring(S1000D_PREFIX_LENGTH);
        // Skips the ICN when the same element's infoEntityIdent already added it, so the reference
        // is not counted twice.
        if (!icn.equals(entityIdent)) {
          entityRefs.add(
            new EntityRef(icn, null, sourcePosition)
          );
        }
      } else if ("externalPubRef".equals(elementName)) {
        externalPubRefs.add(
          new ReferenceInfo(href, sourcePosition)
        );
      }
    }
  }

  /**
   * Turns null or whitespace-only input into null and strips everything else, so "  ICN-1 "
   * becomes "ICN-1".
   */
  private static String trimToNull(String value) {
    return value != null && !value.isBlank()
      ? value.strip() : null;
  }

  @Override
  public void unparsedEntityDecl(
    String name, String publicId,
    String systemId, String notation
  ) {
    if (name != null && systemId != null) {
      unparsedEntities.put(name, systemId);
    }
  }

  @Override
  public void endElement(
      String uri, String localName, String qName) {
    // Notify listener
    if (listener != null) {
      listener.elementEnded(uri, localName, qName);
      updatePosition();
    }

    String elementName = elementName(localName, qName);
    if (currentRef != null
        && isReferenceElement(elementName)) {
      // Close the current reference and collect it
      RefDescriptor descriptor = currentRef.buildDescriptor();
      if (descriptor != null) {
        modules.add(descriptor);
      } else {
        incompletes.add(currentRef.buildRefCode());
      }
      currentRef = null;
    } else if ("content".equals(elementName)) {
      contentDepth--;
    } else if ("brexDmRef".equals(elementName)) {
      brexDepth--;
    }
  }

  private static String elementName(
      String localName, String qName) {
    // When localName is empty, as happens without namespace processing, the name is taken from
    // qName through BasicXmlUtil.getLocalName.
    return localName == null || localName.isEmpty()
      ? BasicXmlUtil.getLocalName(qName)
      : localName;
  }

  private static boolean isReferenceElement(
      String elementName) {
    return "dmRef".equals(elementName)
      || "pmRef".equals(elementName);
  }

  /**
   * Needs the locator from setDocumentLocator; it is only reached when a tracker is present.
   */
  private void updatePosition() {
    lineNumber = locator.getLineNumber();
    columnNumber = locator.getColumnNumber();
  }

  private ParseEventSpan currentPosition() {
    return new ParseEventSpan(
      lineNumber, locator.getLineNumber(),
      columnNumber, locator.getColumnNumber(),
      locator.getSystemId()
    );
  }
}
