/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the engine's document controller over a document read with SAX. The document is a tree of
 * elements over a text content in which each element start and end takes one sentinel
 * character. Text can be inserted and deleted inside one text run (recorded as tracked changes
 * while tracking is on), and the review edits (comments, replies, markers, done flags) are kept
 * in the review manager of the document. Structural edits, fragments and serialization need
 * the engine and are refused.
 */
package ro.dalvetec.ecss.controller;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.undo.UndoManager;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.ecss.changetracking.TrackedChangesManager;
import ro.dalvetec.ecss.component.AuthorComponent;
import ro.dalvetec.ecss.component.ReferenceSupport;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.dom.AuthorElementImpl;
import ro.dalvetec.ecss.extensions.api.AuthorElementBaseInterface;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.AuthorSchemaManager;
import ro.dalvetec.ecss.extensions.api.UniqueAttributesProcessor;
import ro.dalvetec.ecss.extensions.api.content.OffsetInformation;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.highlight.ReviewHighlight;
import ro.dalvetec.ecss.highlights.CommentHighlight;
import ro.dalvetec.ecss.review.ReviewManager;

/**
 * The document controller of the engine.
 */
public class AuthorDocumentControllerImpl extends BaseAuthorDocumentController {

  /** The sentinel character of an element start or end. */
  private static final char SENTINEL = '\0';

  private final AuthorDomDocument document;
  private final StringBuilder content = new StringBuilder();
  private final UndoManager undoManager = new UndoManager();
  private boolean changesVisible = true;
  private int nextId;

  /**
   * Reads a document.
   *
   * @param systemId The location of the document.
   * @param reader Its content.
   * @throws IOException When it cannot be read.
   * @throws SAXException When it is not well-formed.
   */
  public AuthorDocumentControllerImpl(URL systemId, Reader reader) throws IOException, SAXException {
    document = new AuthorDomDocument(systemId != null ? systemId.toExternalForm() : null);
    final Deque<AuthorDomNode> open = new ArrayDeque<AuthorDomNode>();
    final List<int[]> pending = new ArrayList<int[]>();
    open.push(document);
    content.append(SENTINEL);
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    try {
      InputSource source = new InputSource(reader);
      if (systemId != null) {
        source.setSystemId(systemId.toExternalForm());
      }
      factory.newSAXParser().parse(source, new DefaultHandler() {
        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
          AuthorElementImpl element = new AuthorElementImpl(qName, uri.isEmpty() ? null : uri);
          for (int i = 0; i < atts.getLength(); i++) {
            element.setAttribute(atts.getQName(i), new AttrValue(atts.getValue(i)));
          }
          element.setOffsets(content.length(), content.length());
          content.append(SENTINEL);
          open.peek().addContentNode(element);
          open.push(element);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          AuthorDomNode element = open.pop();
          element.setOffsets(element.getStartOffset(), content.length());
          content.append(SENTINEL);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
          if (open.size() > 1) {
            content.append(ch, start, length);
          }
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
          // External DTDs are not read.
          return new InputSource(new java.io.StringReader(""));
        }
      });
    } catch (ParserConfigurationException e) {
      throw new IOException(e);
    }
    document.setOffsets(0, content.length());
    content.append(SENTINEL);
  }

  // ---------------------------------------------------------------- the document

  @Override
  public AuthorDocument getAuthorDocumentNode() {
    return document;
  }

  @Override
  public AuthorDomDocument getDocument() {
    return document;
  }

  @Override
  public AuthorDomDocument getModel() {
    return document;
  }

  @Override
  public CharSequence getContentCharSequence() {
    return content;
  }

  @Override
  public AuthorNode getNodeAtOffset(int offset) throws BadLocationException {
    checkOffset(offset);
    return deepest(document, offset, offset);
  }

  @Override
  public AuthorNode getCommonParentNode(AuthorDocument doc, int startOffset, int endOffset)
      throws BadLocationException {
    checkOffset(startOffset);
    checkOffset(endOffset);
    return deepest(document, startOffset, endOffset);
  }

  /**
   * @return The deepest node whose inside holds the range.
   */
  private static AuthorDomNode deepest(AuthorDomNode node, int start, int end) {
    for (AuthorNode child : node.getContentNodes()) {
      if (child.getStartOffset() < start && end <= child.getEndOffset() && child instanceof AuthorDomNode) {
        return deepest((AuthorDomNode) child, start, end);
      }
    }
    return node;
  }

  private void checkOffset(int offset) throws BadLocationException {
    if (offset < 0 || offset >= content.length()) {
      throw new BadLocationException("Offset outside the content", offset);
    }
  }

  @Override
  public List<AuthorNode> getNodesToSelect(int startOffset, int endOffset) {
    List<AuthorNode> nodes = new ArrayList<AuthorNode>();
    for (AuthorNode child : deepest(document, startOffset, endOffset).getContentNodes()) {
      if (child.getStartOffset() >= startOffset && child.getEndOffset() < endOffset) {
        nodes.add(child);
      }
    }
    return nodes;
  }

  @Override
  public boolean isEditable(AuthorNode node) {
    return true;
  }

  // ---------------------------------------------------------------- text edits

  @Override
  public void insertText(int offset, String text) {
    if (offset <= 0 || offset > document.getEndOffset() || text == null || text.isEmpty()) {
      return;
    }
    content.insert(offset, text);
    shift(document, offset, text.length());
    for (ReviewHighlight h : allHighlights()) {
      if (h.getStartOffset() >= offset) {
        h.setOffsets(h.getStartOffset() + text.length(), h.getEndOffset() + text.length());
      } else if (h.getEndOffset() >= offset) {
        h.setOffsets(h.getStartOffset(), h.getEndOffset() + text.length());
      }
    }
    TrackedChangesManager tracking = getChangeTrackingManager();
    if (tracking.isTrackingChanges()) {
      tracking.addChange(new ReviewHighlight(PersistentHighlightType.CHANGE_INSERT, "insert", offset,
          offset + text.length() - 1, reviewProperties(null)));
    }
  }

  @Override
  public boolean delete(int startOffset, int endOffset) {
    if (startOffset <= 0 || endOffset < startOffset || endOffset >= document.getEndOffset()) {
      return false;
    }
    for (int i = startOffset; i <= endOffset; i++) {
      if (content.charAt(i) == SENTINEL) {
        // Only text inside one text run is deleted without the engine.
        return false;
      }
    }
    TrackedChangesManager tracking = getChangeTrackingManager();
    if (tracking.isTrackingChanges()) {
      tracking.addChange(new ReviewHighlight(PersistentHighlightType.CHANGE_DELETE, "delete", startOffset,
          endOffset, reviewProperties(null)));
      return true;
    }
    int length = endOffset - startOffset + 1;
    content.delete(startOffset, endOffset + 1);
    shift(document, endOffset + 1, -length);
    for (ReviewHighlight h : allHighlights()) {
      if (h.getStartOffset() > endOffset) {
        h.setOffsets(h.getStartOffset() - length, h.getEndOffset() - length);
      } else if (h.getEndOffset() >= startOffset) {
        h.setOffsets(Math.min(h.getStartOffset(), startOffset), Math.max(startOffset, h.getEndOffset() - length));
      }
    }
    return true;
  }

  /**
   * Moves the offsets at or after an offset.
   */
  private static void shift(AuthorDomNode node, int from, int delta) {
    int start = node.getStartOffset() >= from ? node.getStartOffset() + delta : node.getStartOffset();
    int end = node.getEndOffset() >= from ? node.getEndOffset() + delta : node.getEndOffset();
    node.setOffsets(start, end);
    for (AuthorNode child : node.getContentNodes()) {
      if (child instanceof AuthorDomNode) {
        shift((AuthorDomNode) child, from, delta);
      }
    }
  }

  private List<ReviewHighlight> allHighlights() {
    List<ReviewHighlight> all = new ArrayList<ReviewHighlight>(getReviewManager().getCommentManager().getHighlights(false));
    all.addAll(getChangeTrackingManager().getAllChangeHighlights());
    return all;
  }

  // ---------------------------------------------------------------- review

  @Override
  public ReviewManager getReviewManager() {
    return document.getReviewManager();
  }

  @Override
  public TrackedChangesManager getChangeTrackingManager() {
    return getReviewManager().getChangeTrackingManager();
  }

  @Override
  public void setTrackChanges(boolean trackChanges) {
    getChangeTrackingManager().setTrackingChanges(trackChanges);
  }

  @Override
  public boolean isTrackingChanges() {
    return getChangeTrackingManager().isTrackingChanges();
  }

  @Override
  public void setChangeTrackingActive(boolean active) {
    setTrackChanges(active);
  }

  @Override
  public boolean isTrackChangesEnabled() {
    return isTrackingChanges();
  }

  @Override
  public void setTrackChangesEnabled(boolean enabled) {
    setTrackChanges(enabled);
  }

  @Override
  public boolean isChangesVisible() {
    return changesVisible;
  }

  @Override
  public void setChangesVisible(boolean visible) {
    changesVisible = visible;
  }

  /**
   * @return The properties of a new review edit: id, author, timestamp, and the given ones.
   */
  private Map<String, String> reviewProperties(Map<String, String> more) {
    Map<String, String> props = new LinkedHashMap<String, String>();
    props.put("id", "r" + (++nextId));
    props.put("author", getReviewManager().getReviewerAuthorName());
    props.put("timestamp", String.valueOf(System.currentTimeMillis()));
    if (more != null) {
      props.putAll(more);
    }
    return props;
  }

  @Override
  public ReviewHighlight addComment(int startOffset, int endOffset, String comment) {
    Map<String, String> more = new LinkedHashMap<String, String>();
    more.put("comment", comment);
    CommentHighlight h = new CommentHighlight(startOffset, endOffset, reviewProperties(more));
    getReviewManager().getCommentManager().addComment(h);
    return h;
  }

  @Override
  public void removeComment(CommentHighlight comment) {
    String id = comment.getClonedProperties().get("id");
    for (ReviewHighlight h : getReviewManager().getCommentManager().getHighlights(false)) {
      if (h == comment || id != null && id.equals(h.getParentId())) {
        getReviewManager().getCommentManager().removeComment(h);
      }
    }
  }

  @Override
  public void editComment(CommentHighlight comment, String text) {
    comment.setProperty("comment", text);
  }

  @Override
  public void editChangeComment(int offset, String comment) {
    for (ReviewHighlight h : getChangeTrackingManager().getHighlights(offset, offset, false)) {
      h.setProperty("comment", comment);
      break;
    }
  }

  @Override
  public ReviewHighlight addReply(ReviewHighlight highlight, String reply) {
    Map<String, String> more = new LinkedHashMap<String, String>();
    more.put("comment", reply);
    return addReplyProperties(highlight, more);
  }

  @Override
  public ReviewHighlight addReplyProperties(ReviewHighlight highlight, Map<String, String> replyProperties) {
    Map<String, String> more = new LinkedHashMap<String, String>(replyProperties);
    if (!more.containsKey("parentID")) {
      more.put("parentID", highlight.getClonedProperties().get("id"));
    }
    CommentHighlight reply = new CommentHighlight(highlight.getStartOffset(), highlight.getEndOffset(),
        reviewProperties(more));
    getReviewManager().getCommentManager().addComment(reply);
    return reply;
  }

  @Override
  public void setMarkedAsDone(ReviewHighlight highlight, boolean done) {
    highlight.setProperty("done", done ? "true" : null);
  }

  @Override
  public AuthorPersistentHighlight addPersistentHighlight(PersistentHighlightType type, int startOffset,
      int endOffset, Map<String, String> properties) {
    ReviewHighlight h = type == PersistentHighlightType.COMMENT
        ? new CommentHighlight(startOffset, endOffset, reviewProperties(properties))
        : new ReviewHighlight(type, type.name().toLowerCase(), startOffset, endOffset, reviewProperties(properties));
    if (h instanceof CommentHighlight || type == PersistentHighlightType.CUSTOM_HIGHLIGHT) {
      getReviewManager().getCommentManager().addComment(h);
    } else {
      getChangeTrackingManager().addChange(h);
    }
    return h;
  }

  @Override
  public AuthorPersistentHighlight addPersistentMarker(PersistentHighlightType type, int startOffset,
      int endOffset, Map<String, String> properties) {
    return addPersistentHighlight(type, startOffset, endOffset, properties);
  }

  @Override
  public boolean removePersistentHighlight(AuthorPersistentHighlight highlight) {
    if (highlight instanceof ReviewHighlight) {
      removeHighlight((ReviewHighlight) highlight);
      return true;
    }
    return false;
  }

  @Override
  public void removeHighlight(ReviewHighlight highlight) {
    getReviewManager().getCommentManager().removeComment(highlight);
    getChangeTrackingManager().removeChange(highlight);
  }

  // ---------------------------------------------------------------- not without the engine

  private static UnsupportedOperationException noEngine() {
    return new UnsupportedOperationException("The Author engine is not present.");
  }

  @Override
  public OffsetInformation getContentInformationAtOffset(int offset) throws BadLocationException {
    throw noEngine();
  }

  @Override
  public Position createPositionInContent(int offset) throws BadLocationException {
    throw noEngine();
  }

  @Override
  public AuthorDocumentFragment createDocumentFragment(int startOffset, int endOffset) throws BadLocationException {
    throw noEngine();
  }

  @Override
  public AuthorDocumentFragment createDocumentFragment(AuthorElementBaseInterface element, boolean copyContent)
      throws BadLocationException {
    throw noEngine();
  }

  @Override
  public void insertFragment(int offset, AuthorDocumentFragment fragment) {
    throw noEngine();
  }

  @Override
  public AuthorDocumentFragment insertXMLFragmentSchemaAware(String xmlFragment, int offset)
      throws AuthorOperationException {
    throw new AuthorOperationException("The Author engine is not present.");
  }

  @Override
  public void insertXMLFragment(String xmlFragment, int offset) throws AuthorOperationException {
    throw new AuthorOperationException("The Author engine is not present.");
  }

  @Override
  public void surroundInFragment(String xmlFragment, int startOffset, int endOffset) throws AuthorOperationException {
    throw new AuthorOperationException("The Author engine is not present.");
  }

  @Override
  public boolean split(AuthorNode node, int offset) throws AuthorOperationException {
    throw new AuthorOperationException("The Author engine is not present.");
  }

  @Override
  public boolean deleteNode(AuthorNode node) {
    return false;
  }

  @Override
  public void beginCompoundEdit() {
    // Edits are applied at once.
  }

  @Override
  public void endCompoundEdit() {
    // Edits are applied at once.
  }

  @Override
  public void cancelCompoundEdit() {
    // Edits are applied at once.
  }

  @Override
  public AuthorSchemaManager getAuthorSchemaManager() {
    return null;
  }

  @Override
  public UniqueAttributesProcessor getUniqueAttributesProcessor() {
    return null;
  }

  @Override
  public void setAttribute(String name, AttrValue value, AuthorElement element) {
    element.setAttribute(name, value);
  }

  @Override
  public void removeAttribute(String name, AuthorElement element) {
    element.removeAttribute(name);
  }

  @Override
  public void renameElement(AuthorElement element, String newName) {
    throw noEngine();
  }

  @Override
  public String serializeFragmentToXML(AuthorDocumentFragment fragment) throws BadLocationException {
    throw noEngine();
  }

  @Override
  public String serializeFragment(AuthorDocumentFragment fragment, boolean indent) throws BadLocationException {
    throw noEngine();
  }

  @Override
  public AuthorComponent getAuthorComponent() {
    return null;
  }

  @Override
  public void selectRange(int startOffset, int endOffset) {
    // No view to select in.
  }

  @Override
  public UndoManager getUndoManager() {
    return undoManager;
  }

  @Override
  public void setNotificationsEnabled(boolean enabled) {
    // No listeners without the engine.
  }

  @Override
  public ReferenceSupport getReferenceSupport() {
    return null;
  }

  @Override
  public ContentPosition getPosition(int offset) throws BadLocationException {
    throw noEngine();
  }
}
