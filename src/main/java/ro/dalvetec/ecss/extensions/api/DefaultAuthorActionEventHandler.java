package ro.dalvetec.ecss.extensions.api;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.extensibility.elements.CCConfiguration;
import ro.dalvetec.contentcompletion.xml.extensibility.elements.CCConfigurationCache;
import ro.dalvetec.ecss.changetracking.TrackedChangesManager;
import ro.dalvetec.ecss.component.indent.IndentDetails;
import ro.dalvetec.ecss.contentcompletion.ccitems.ContentCompletionItems;
import ro.dalvetec.ecss.css.Styles;
import ro.dalvetec.ecss.dom.StructuredElement;
import ro.dalvetec.ecss.dom.ChangeTrackingDocument;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.content.OffsetInformation;
import ro.dalvetec.ecss.extensions.api.editor.IAuthorExtensionAction;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorNodeUtil;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;
import ro.dalvetec.ecss.extensions.commons.operations.CommonsOperationsUtil;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.highlight.ReviewHighlight;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.CharClassifier;
import ro.dalvetec.exml.workspace.api.editor.documenttype.DocumentTypeInformation;
import ro.dalvetec.exml.workspace.api.node.customizer.BasicRenderingInformation;

/**
 * Default handler for author action events.
 */
@API(type=APIType.EXTENDABLE, src=SourceType.PUBLIC)
public class DefaultAuthorActionEventHandler extends AuthorActionEventHandlerBase {

  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(DefaultAuthorActionEventHandler.class.getName());

  @Override
  public boolean handleEvent(AuthorAccess authorAccess, AuthorActionEventType eventType) {
    boolean wasHandled = false;
    AuthorDocumentController ctr = authorAccess.getDocumentController();
    int caretOffset = authorAccess.getEditorAccess().getCaretOffset();
    // Enter is handled only without a selection.
    if (eventType == AuthorActionEventType.ENTER_NOT_CONSUMED) {
      if (!authorAccess.getEditorAccess().hasSelection()) {
        String xmlElementContent = getPreferredXMLElementContent(authorAccess);
        if (xmlElementContent != null) {
          try {
            AuthorDocumentFragment insertXMLFragmentSchemaAware = ctr.insertXMLFragmentSchemaAware(xmlElementContent, caretOffset);
            // A null fragment means the schema-aware insert did nothing, so the event is not
            // handled.
            wasHandled = insertXMLFragmentSchemaAware != null;
          } catch (AuthorOperationException e) {
            if (logger.isDebugEnabled()) {
              logger.debug(e, e);
            }
          }
        }
      }
    } else {
      try {
        if (eventType == AuthorActionEventType.TAB || eventType == AuthorActionEventType.SHIFT_TAB) {
          if (canMoveListItems(authorAccess)) {
            List<AuthorNode> candidates = getCandidates(authorAccess);
            wasHandled = handlePromoteDemote(candidates, eventType == AuthorActionEventType.TAB, authorAccess);
          } else {
            IndentDetails indentDetails = new IndentDetails(authorAccess);
            if (eventType == AuthorActionEventType.TAB && indentDetails.canIndent()) {
              indentDetails.indent();
              wasHandled = true;
            } else if (eventType == AuthorActionEventType.SHIFT_TAB && indentDetails.canUnindent()) {
              indentDetails.unindent();
              wasHandled = true;
            }
          }
        }
      } catch (BadLocationException e) {
        if (logger.isDebugEnabled()) {
          logger.debug(e, e);
        }
      }
    }
    return wasHandled;
  }

  /**
   * Promote or demote a list of nodes.
   * 
   * @param candidates The candidates to promote / demote.
   * @param demote <code>true</code> if the candidates should be demoted, <code>false</code> if the candidates should be
   *          promoted.
   * @param authorAccess Author access.
   * 
   * @return <code>true</code> if promote / demote was successful.
   */
  private boolean handlePromoteDemote(List<AuthorNode> candidates, boolean demote,
      AuthorAccess authorAccess) {
    boolean wasHandled = false;
    AuthorDocumentController ctr = authorAccess.getDocumentController();
    AuthorEditorAccess editorAccess = authorAccess.getEditorAccess();
    AuthorSelectionModel selectionModel = editorAccess.getAuthorSelectionModel();
    int caretOffset = editorAccess.getCaretOffset();
    if (candidates != null) {
      try {
        // Every edit of one promote or demote forms a single undoable unit. On failure it is
        // cancelled, and the finally block still ends it in every case.
        ctr.beginCompoundEdit();
        // Set before the edit, so the event counts as handled once candidates exist, even when the
        // edit fails and is cancelled.
        wasHandled = true;
        boolean caretAtSelectionEnd = true;
        boolean hasSelection = editorAccess.hasSelection();
        if (hasSelection) {
          // Records which end the caret was on. When it was at the start, start and end are
          // swapped below so the new selection again leaves the caret at its start.
          caretAtSelectionEnd = editorAccess.getCaretOffset() == selectionModel.getSelectionInterval().getEndOffset();
        }
        ContentInterval result = null;
        if (demote) {
          result = demote(ctr, caretOffset, candidates, hasSelection);
        } else {
          result = promote(ctr, caretOffset, candidates, hasSelection);
        }
        if (result != null) {
          int newStartOffset = result.getStartOffset();
          int newEndOffset = result.getEndOffset() ;
          if (hasSelection && !caretAtSelectionEnd) {
            newStartOffset = result.getEndOffset();
            newEndOffset = result.getStartOffset();
          }
          selectionModel.setSelection(newStartOffset, newEndOffset);
        } else {
          if (logger.isDebugEnabled()) {
            logger.warn("A result must have been returned.");
          }
        }
      } catch (BadLocationException | AuthorOperationException e) {
        ctr.cancelCompoundEdit();
        if (logger.isDebugEnabled()) {
          logger.debug(e, e);
        }
      } finally {
        ctr.endCompoundEdit();
      }
    }
    return wasHandled;
  }

  /**
   * Returns the XML fragment of the preferred paragraph element, in the namespace of the root element.
   * 
   * @param authorAccess Author access.
   * 
   * @return String containing the prefered xml fragment to be added when pressing Enter. Returns <code>null</code> if no
   *         element has to be inserted.
   */
  protected String getPreferredXMLElementContent(AuthorAccess authorAccess) {
    StringBuilder sb = null;
    String paraElement = getParagraphElement(authorAccess);
    // With the default null paragraph name, Enter is not handled and neither content completion
    // action is offered.
    if (paraElement != null) {
      sb = new StringBuilder();
      // Example: paragraph name "p" with root namespace N gives <p xmlns="N"/>; a root without a
      // namespace gives <p/>.
      String docNS = authorAccess.getDocumentController().getAuthorDocumentNode().getRootElement().getNamespace();
      sb.append("<").append(paraElement);
      if (docNS != null) {
        sb.append(" xmlns=\"").append(docNS).append("\"/>");
      } else {
        sb.append("/>");
      }
    }
    return sb != null ? sb.toString() : null;
  }

  /**
   * The name of the preferred paragraph element.
   * <p>
   * Override to provide the paragraph element. Returns <code>null</code> by default.
   * </p>
   *  
   * @param authorAccess Author access.
   * 
   * @return The name of the preferred paragraph element.
   */
  protected String getParagraphElement(AuthorAccess authorAccess) {
    // Returning null disables Enter handling in canHandleEvent and both content completion
    // actions.
    return null;
  }

  /**
   * Gets a list of nodes which can be promoted / demoted. Returned value can be <code>null</code>.
   * 
   * @param authorAccess Author access.
   * 
   * @return Candidates for promote / demote. Can be <code>null</code>.
   * 
   * @throws BadLocationException
   */
  private List<AuthorNode> getCandidates(AuthorAccess authorAccess) throws BadLocationException {
    AuthorDocumentController ctr = authorAccess.getDocumentController();
    AuthorEditorAccess editorAccess = authorAccess.getEditorAccess();
    AuthorSelectionModel selectionModel = editorAccess.getAuthorSelectionModel();
    List<AuthorNode> candidates = new ArrayList<AuthorNode>();
    // With a selection, every node the controller would select is a candidate; otherwise at most
    // the list item at the caret.
    if (editorAccess.hasSelection()) {
      ContentInterval interval = selectionModel.getSelectionInterval();
      candidates.addAll(ctr.getNodesToSelect(interval.getStartOffset(), interval.getEndOffset()));
    } else {
      AuthorNode anNode = isCaretInProperPlace(authorAccess);
      if (anNode != null) {
        candidates.add(anNode);
      }
    }
    // A single candidate skips the parent test. Several must share the first one's parent, and all
    // must be editable; otherwise null, so TAB is not consumed.
    if (!candidates.isEmpty()) {
      boolean sameParent = true;
      if (candidates.size() > 1) {
        AuthorNode parent = candidates.get(0).getParent();
        for (int i = 1; i < candidates.size(); i++) {
          if (!candidates.get(i).getParent().equals(parent)) {
            sameParent = false;
            break;
          }
        }
      }
      if (sameParent) {
        // All candidates must be editable ...
        boolean isEditable = true;
        for (AuthorNode candidate : candidates) {
          if (!ctr.isEditable(candidate)) {
            isEditable = false;
            break;
          }
        }
        // ... only then it makes sense to return them as promote/demote candidates.
        if (isEditable) {
          return candidates;
        } else {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Is the caret in a promotable / demotable situation?
   * 
   * @param authorAccess Author access.
   * 
   * @return Promotable node if it can be acted upon.
   * 
   * @throws BadLocationException
   */
  private AuthorNode isCaretInProperPlace(AuthorAccess authorAccess) throws BadLocationException {
    AuthorNode promotableNode = null;
    int caretOffset = authorAccess.getEditorAccess().getCaretOffset();
    AuthorDocumentController ctr = authorAccess.getDocumentController();
    AuthorNode node = ctr.getNodeAtOffset(caretOffset);
    if (node != null) {
      // The caret must be at the first offset inside a list item. From the first offset of a node
      // that is not one, it steps back one offset at a time, e.g. from the start of a p that opens
      // an li to the start of that li. It stops at offset 0.
      while (caretOffset > 0 && caretOffset == node.getStartOffset() + 1 && !isMovableListItem(authorAccess, node)) {
        caretOffset--;
        node = ctr.getNodeAtOffset(caretOffset);
      }
      // Null when text or other content precedes the caret inside the node.
      if (caretOffset == node.getStartOffset() + 1 && isMovableListItem(authorAccess, node)) {
        promotableNode = node;
      }
    }
    return promotableNode;
  }

  /**
   * If node is a movable element (e.g. a list item)
   * 
   * @param authorAccess Author access.
   * @param node Node.
   * 
   * @return <code>true</code> if the node is something that can be moved easily (e.g. list items in lists)
   */
  protected boolean isMovableListItem(AuthorAccess authorAccess, AuthorNode node) {
    // A node counts as a list item by its CSS styles, not by its name.
    Styles styles = authorAccess.getEditorAccess().getStyles(node);
    return styles.isListItem();
  }

  /**
   * Promote a list of given nodes.
   * 
   * @param ctr Document controller.
   * @param caretOffset Caret offset.
   * @param promotable Promotable.
   * @param hasSelection Selection status.
   * 
   * @return The new offsets to select.
   * 
   * @throws BadLocationException
   * @throws AuthorOperationException
   */
  protected ContentInterval promote(AuthorDocumentController ctr, int caretOffset, List<AuthorNode> promotable,
      boolean hasSelection) throws BadLocationException, AuthorOperationException {
    ContentInterval result = null;
    int caretDiff = 0;
    caretDiff = caretOffset - promotable.get(promotable.size() - 1).getStartOffset();
    int numLevels = 0;
    AuthorNode startNode = promotable.get(0);
    AuthorElement commonParent = (AuthorElement) startNode.getParent();
    numLevels++;
    int newStartDiff = startNode.getStartOffset();
    // Find the closest upper parent that has the same name.
    AuthorNode nodeMatchingName = commonParent.getParent();
    numLevels++;
    while (nodeMatchingName != null && !nodeMatchingName.getName().equals(startNode.getName())) {
      nodeMatchingName = nodeMatchingName.getParent();
      numLevels++;
    }

    // Copied before any deletion, because the promoted nodes are deleted next and reinserted from
    // this copy.
    AuthorDocumentFragment fragment = ctr.createDocumentFragment(startNode.getStartOffset(), promotable.get(promotable.size() - 1).getEndOffset());
    AuthorSchemaManager schemaManager = ctr.getAuthorSchemaManager();
    if (nodeMatchingName != null && isHealthySchemaManager(schemaManager)) {
      boolean isInsertAllowed = schemaManager.canInsertDocumentFragment(
          fragment, nodeMatchingName.getEndOffset() + 1, (short) 4);
      if (isInsertAllowed) {
        // Delete what needs to be promoted, but first save the rest.
        List<AuthorNode> contentNodes = commonParent.getContentNodes();
        // Index of the last promoted item among the parent's children. getChildIndex takes an
        // offset inside the child, hence start + 1.
        int startIndex = AuthorNodeUtil.getChildIndex(promotable.get(promotable.size() - 1).getStartOffset() + 1, contentNodes);
        AuthorDocumentFragment rangeToMigrateAfterPromotion = null;
        if (startIndex != -1) {
          // Only when siblings follow the last promoted item. They are copied from the next
          // sibling to the parent's end, and the deletion stops one offset earlier so the parent's
          // end marker remains.
          if (startIndex < contentNodes.size() - 1) {
            int toMigrateStartOffset = contentNodes.get(startIndex + 1).getStartOffset();
            int toMigrateEndOffset = commonParent.getEndOffset();
            rangeToMigrateAfterPromotion = ctr.createDocumentFragment(toMigrateStartOffset, toMigrateEndOffset);
            // The copy is treated as the second half of a split: attributes the processor would
            // not copy on a split are removed from its top-level elements.
            filterUniqueAttrs(ctr.getUniqueAttributesProcessor(), rangeToMigrateAfterPromotion.getContentNodes());
            if (logger.isDebugEnabled()) {
              logger.debug("toMigrateFrag " + rangeToMigrateAfterPromotion);
            }
            ctr.delete(toMigrateStartOffset, toMigrateEndOffset - 1);
          }
        }
        boolean ok = ctr.delete(startNode.getStartOffset(), promotable.get(promotable.size() - 1).getEndOffset());
        if (!ok) {
          // A failed delete is only logged; the split below still runs.
          logger.warn("Unable to delete node");
        }
        // Split the 'childish' way.
        ok = ctr.split(nodeMatchingName, newStartDiff);
        if (!ok) {
          // The exception makes handlePromoteDemote cancel the whole compound edit.
          throw new AuthorOperationException("Unable to split.");
        }
        // Position of the marker after the split.
        Position markerPosition = ctr.createPositionInContent(newStartDiff + numLevels);
        // Remove the split markers without tracking the changes.
        TrackedChangesManager changeTracker = ((ChangeTrackingDocument) ctr.getAuthorDocumentNode()).getTrackingContext().getChangeTracker();
        // The previous tracking state is restored in finally, even if compensateForSplits throws.
        boolean wasTracking = changeTracker.isTracking();
        try {
          changeTracker.setTracking(false);
          compensateForSplits((AuthorDocumentController2) ctr, changeTracker, markerPosition, numLevels);
        } finally {
          changeTracker.setTracking(wasTracking);
        }


        // Reinsert the tree in the correct position.
        int markerOffset = markerPosition.getOffset();
        ctr.insertFragment(markerOffset, fragment);
        if (rangeToMigrateAfterPromotion != null) {
          // We must have split the existing pre-promote node.
          AuthorNode frobnicatedNode = ctr.getNodeAtOffset(markerOffset + 1);
          AuthorElement migrationNode = (AuthorElement) frobnicatedNode.getParent();
          List<AuthorNode> migrationParentContent = migrationNode.getContentNodes();
          // The first item's index plus the fragment's top-level node count minus one gives the
          // last reinserted item, e.g. index 3 with 2 nodes gives 4. The migrated siblings go at
          // that item's end offset.
          int endOfFrag = AuthorNodeUtil.getChildIndex(
              frobnicatedNode.getStartOffset() + 1, migrationParentContent)
              + fragment.getContentNodes().size() - 1;
          ctr.insertFragment(migrationParentContent.get(endOfFrag).getEndOffset(), rangeToMigrateAfterPromotion);
        }
        boolean hadToMigrate = rangeToMigrateAfterPromotion != null;
        if (hasSelection) {
          result = new ContentInterval(markerOffset, 
              markerOffset + fragment.getLength() - (hadToMigrate ? 1 : 0));
        } else {
          // Without a selection there is one candidate, so caretDiff, the caret's distance from
          // that item's start, puts the caret at the same place inside the moved item.
          int newOffset = markerOffset + caretDiff;
          result = new ContentInterval(newOffset, newOffset);
        }
      }
    } else {
      if (logger.isDebugEnabled()) {
        logger.debug("No upper level to promote.");
      }
    }

    // Reached when no ancestor matches, the schema manager is unusable or refuses the insert. The
    // caller then cancels the compound edit.
    if (result == null) {
      throw new AuthorOperationException("The promotion could not be performed.");
    }
    return result;
  }

  /**
   * Filters out the unique attributes from a list of nodes.
   * 
   * @param uaProcessor Unique attributes processor.
   * @param nodes Target nodes list.
   */
  private static void filterUniqueAttrs(UniqueAttributesProcessor uaProcessor, List<AuthorNode> nodes) {
    for (int i = 0 ; i < nodes.size() ; i++) {
      // Only the listed top-level elements are processed; their descendants keep every attribute.
      AuthorNode node = nodes.get(i);
      if (node.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
        AuthorElement elem = (AuthorElement) node;
        // Names are collected first and removed after the scan, so removing an attribute does not
        // shift the indexes being read.
        List<String> toRemove = new ArrayList<>();
        int acount = elem.getAttributesCount();
        for (int j = 0 ; j < acount ; j++) {
          String aName = elem.getAttributeAtIndex(j);
          if (!uaProcessor.copyAttributeOnSplit(aName, elem)) {
            toRemove.add(aName);
          }
        }
        for (String toRemoveA : toRemove) {
          ((AuthorElement) node).removeAttribute(toRemoveA);
        }
      }
    }
  }

  /**
   * If the schema manager is healthy. Must have no errors and not learning the schema.
   * 
   * @param schemaManager Schema manager.
   * 
   * @return <code>true</code> if schema manager is healthy.
   */
  private static boolean isHealthySchemaManager(AuthorSchemaManager schemaManager) {
    // A null manager, loading errors or a learned schema all make promote and demote throw, so no
    // schema-less move is attempted.
    return schemaManager != null && (!schemaManager.hasLoadingErrors() && !schemaManager.isLearnSchema());
  }

  /**
   * Demote the list of provided nodes.
   * 
   * @param ctr Document controller.
   * @param caretOffset Caret offset.
   * @param demotable Demotable.
   * @param hasSelection Selection status.
   * @return The new offsets to select.
   * 
   * @throws BadLocationException
   * @throws AuthorOperationException
   */
  private ContentInterval demote(AuthorDocumentController ctr, int caretOffset,
      List<AuthorNode> demotable, boolean hasSelection) throws BadLocationException, AuthorOperationException {
    ContentInterval result = null;
    int insertOffset = -1;
    int caretDiff = 0;
    boolean insertOutside = true;
    // Distance of the caret from the last demoted node. It is reused below to place the caret at
    // the same spot after the move.
    caretDiff = caretOffset - demotable.get(demotable.size() - 1).getStartOffset();
    // Add the nodes to the nested element.
    AuthorNode firstSeek = demotable.get(0);
    AuthorElement commonParent = (AuthorElement) firstSeek.getParent();
    List<AuthorNode> contentNodes = commonParent.getContentNodes();
    int ind = AuthorNodeUtil.getChildIndex(firstSeek.getStartOffset() + 1, contentNodes);
    AuthorNode trackChangeNode = firstSeek;
    String trackChangeName = trackChangeNode.getName();
    if (ind != -1) {
      // If it's not on position 0
      if (ind > 0) {
        AuthorNode prevSibling = contentNodes.get(ind - 1);
        if (logger.isDebugEnabled()) {
          logger.debug("previous sibling : " + prevSibling);
        }
        // Verify the name.
        if (prevSibling.getName().equals(trackChangeName)) {
          List<AuthorNode> prevSiblingContent = ((AuthorParentNode) prevSibling).getContentNodes();
          if (!prevSiblingContent.isEmpty()) {
            // Verify if there's a list inside
            int endOffset = prevSibling.getEndOffset() - 1;
            OffsetInformation contentInformationAtOffset = ctr.getContentInformationAtOffset(endOffset);
            char charAt = ctr.getContentCharSequence().charAt(endOffset);
            while (contentInformationAtOffset.getPositionType() != OffsetInformation.ON_START_MARKER 
                && (contentInformationAtOffset.getPositionType() != OffsetInformation.IN_CONTENT || CharClassifier.isWhitespace(charAt))) {
              AuthorNode neededNode = contentInformationAtOffset.getNodeForMarkerOffset();
              if (areCompatibleLists(commonParent, neededNode)) {
                // Inserting at the nested list's end offset adds the nodes as its last content.
                insertOffset = neededNode.getEndOffset();
                insertOutside = false;
                break;
              }
              endOffset -= 1;
              charAt = ctr.getContentCharSequence().charAt(endOffset);
              contentInformationAtOffset = ctr.getContentInformationAtOffset(endOffset);
            }
          }
          if (insertOffset == -1) {
            // No compatible nested list was found: insert at the end of the previous sibling,
            // where insertOutside asks for a new list element.
            insertOffset = prevSibling.getEndOffset();
            insertOutside = true;
          }
        }
      }
    } else {
      logger.warn("Unable to find child: " + firstSeek + " in parent " + commonParent);
    }

    AuthorSchemaManager fosm = ctr.getAuthorSchemaManager();
    if (isHealthySchemaManager(fosm)) {
      if (insertOffset != -1) {
        int offset = ctr.createPositionInContent(insertOffset).getOffset();
        AuthorDocumentFragment relevantRange = ctr.createDocumentFragment(demotable.get(0).getStartOffset(),
            demotable.get(demotable.size() - 1).getEndOffset());
        if (insertOutside) {
          // Creates an empty element like the parent if the schema proposes one there. Adding the
          // proposal offset plus 1 steps inside it past its start marker, e.g. 50 becomes 51 with
          // the default offset 0. If nothing is inserted, the nodes go directly into the previous
          // sibling.
          int[] insertElementIfNeeded = insertElementIfPossible(ctr, commonParent, offset);
          if (insertElementIfNeeded != null) {
            offset = offset + insertElementIfNeeded[0] + 1;
          }
        }
        // Inserting before deleting is valid because offset lies inside the previous sibling,
        // before the demoted nodes. Deleting them afterwards does not move it, and their start
        // offsets are read again after the insert.
        if (fosm.canInsertDocumentFragment(relevantRange, offset, (short) 1)) {
          ctr.insertFragment(offset, relevantRange);
          // And also delete the original ones.
          ctr.delete(demotable.get(0).getStartOffset(), demotable.get(demotable.size() - 1).getEndOffset());
          if (hasSelection) {
            result = new ContentInterval(offset, offset + relevantRange.getLength());
          } else {
            int newOffset = offset + caretDiff;
            result = new ContentInterval(newOffset, newOffset);
          }
        }
        // Sub-lists are promoted only without a selection. An exception from promote propagates
        // and cancels the whole demotion.
        if (!hasSelection) {
          // Automatically promote any sub-lists
          OffsetInformation contentInformationAtOffset = ctr.getContentInformationAtOffset(offset);
          AuthorNode nodeForMarkerOffset = contentInformationAtOffset.getNodeForMarkerOffset();
          promoteSubListItems(ctr, nodeForMarkerOffset, commonParent);
        }
      } else {
        // Use a fake parent, as there was no 'common' element for demoting.
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(trackChangeName);
        String trackChangeNS = trackChangeNode.getNamespace();
        if (trackChangeNS != null && !trackChangeNS.isEmpty()) {
          sb.append(" xmlns");
          String trackChangePrefix = CommonsOperationsUtil.getPrefix(trackChangeName);
          if (trackChangePrefix != null && !trackChangePrefix.isEmpty()) {
            sb.append(':' + trackChangePrefix);
          }
          sb.append("=\"").append(trackChangeNS).append("\"");
        }
        sb.append(">");
        sb.append("<").append(commonParent.getDisplayName()).append("/>").append("</").append(demotable.get(0).getDisplayName()).append(">");
        AuthorDocumentFragment fragment = ctr.createDocumentFragment(commonParent, true);
        // The schema test places a copy of the parent list just inside the first demoted node,
        // where the wrapper will put one.
        if (fosm.canInsertDocumentFragment(fragment, demotable.get(0).getStartOffset() + 1, (short) 1)) {
          int startOffset = demotable.get(0).getStartOffset();
          int endOffset = demotable.get(demotable.size() - 1).getEndOffset();
          ctr.surroundInFragment(sb.toString(), startOffset, endOffset);
          if (hasSelection) {
            result = new ContentInterval(startOffset + 2, // +2 because 2 elements just added
                endOffset + 2 + 1 // +2 because 2 elements just added + end of insert fake element
            );
          } else {
            result = new ContentInterval(caretOffset + 2, // +2 because 2 elements just added 
                caretOffset + 2 // +2 because 2 elements just added 
            );
          }
        }
      }
    }

    // Also reached when the schema manager is unusable, in which case nothing was changed.
    if (result == null) {
      throw new AuthorOperationException("The demotion could not be performed.");
    }
    return result;
  }

  /**
   * Try to insert an element matching the given one at the given position, if the schema
   * proposes such an element there. The children of the inserted element are removed.
   * 
   * @param authorDocumentController The controller.
   * @param elementToBeInserted The element to be inserted.
   * @param context The position to insert in.
   * @return The offset of the inserted element in the proposal,
   *         <code>null</code> if no element was inserted.
   * @throws BadLocationException
   * @throws AuthorOperationException
   */
  private int[] insertElementIfPossible(AuthorDocumentController authorDocumentController, AuthorElement elementToBeInserted,
      int context) throws BadLocationException, AuthorOperationException {
    // Get the CIElement. May contain nested elements.
    CiElementAndOffset neededCIElement = getInsertableFormForElement(authorDocumentController, elementToBeInserted, context);
    CIElement realElement = neededCIElement.ciElement;
    int offsetToInsertAt = context + neededCIElement.offset;
    // Insert the CIElement if needed.
    if (realElement != null) {
      AuthorDocumentFragment fragment = authorDocumentController.getAuthorSchemaManager().createAuthorDocumentFragment(realElement);
      authorDocumentController.insertFragment(offsetToInsertAt, fragment);
      // Kill altered children (from CI)
      AuthorNode nodeAtOffset = authorDocumentController.getNodeAtOffset(offsetToInsertAt + 1);
      deleteNodeChildren(authorDocumentController, nodeAtOffset);
      return new int[] { neededCIElement.offset };
    }
    // Nothing was inserted.
    return null;
  }

  /**
   * Delete the children of a node.
   * 
   * @param authorDocumentController The author document controller.
   * @param nodeAtOffset The node whose children to remove.
   */
  protected static void deleteNodeChildren(
      AuthorDocumentController authorDocumentController,
      AuthorNode nodeAtOffset) {
    int start = nodeAtOffset.getStartOffset() + 1;
    int end = nodeAtOffset.getEndOffset() - 1;
    // It's possible that there's only 1 char between them.
    if (start <= end) {
      authorDocumentController.delete(start, end);
    }
  }

  /**
   * @param authorDocumentController
   *          Document controller.
   * @param elementToBeInserted
   *          Element to check against.
   * @param context
   *          The insertion offset.
   * @return An object containing the possible CIElement for an element. Is or
   *         may contain the element to be inserted.
   * @throws BadLocationException
   */
  protected CiElementAndOffset getInsertableFormForElement(
      AuthorDocumentController authorDocumentController,
      AuthorElement elementToBeInserted, int context) throws BadLocationException {
    AuthorSchemaManager schemaManager = authorDocumentController.getAuthorSchemaManager();
    List<CIElement> whatElementsCanGoHere = schemaManager.whatElementsCanGoHere(
        schemaManager.createWhatElementsCanGoHereContext(context));
    CIElement neededCIElement = null;
    // Matches proposals by local name and namespace, and the first match wins. The offset is
    // always 0 here; ciElement stays null when nothing matches.
    for (CIElement ciElementProposal : whatElementsCanGoHere) {
      String name = elementToBeInserted.getLocalName();
      String qName = BasicXmlUtil.getLocalName(ciElementProposal.getName());
      if (qName.equals(name) && Equaler.verifyNamespaceEquals(ciElementProposal.getNamespace(), elementToBeInserted.getNamespace())) {
        neededCIElement = ciElementProposal;
        break;
      }
    }
    return new CiElementAndOffset(neededCIElement, 0);
  }
  
  /**
   * Promotes the list items in a nested item.
   * 
   * @param ctr Document controller.
   * @param startNodeFromWhereToSeek Start node.
   * @param demoteIfNeededParent Demote parent.
   * 
   * @throws BadLocationException
   * @throws AuthorOperationException
   */
  protected void promoteSubListItems(AuthorDocumentController ctr, AuthorNode startNodeFromWhereToSeek, AuthorNode demoteIfNeededParent) throws BadLocationException,
      AuthorOperationException {
    // Don't attempt if it's nothing insert-like.
    if (!(startNodeFromWhereToSeek instanceof AuthorElement)) {
      return;
    }
    AuthorElement element = (AuthorElement) startNodeFromWhereToSeek;
    List<AuthorNode> contentNodes = element.getContentNodes();
    AuthorNode trueSibling = null;
    if (!contentNodes.isEmpty()) {
      int listsCount = 0;
      // After the loop trueSibling is the last child, not necessarily the list that was counted.
      for (int i = 0; i < contentNodes.size(); i++) {
        trueSibling = contentNodes.get(i);
        if (isList(trueSibling)) {
          listsCount++;
        }
      }
      // Acts only when there is exactly one list child and the last child ends just before the
      // element's end marker.
      if (listsCount == 1) {
        if (trueSibling != null && trueSibling.getEndOffset() + 1 == element.getEndOffset()) {
          if (trueSibling instanceof AuthorElement) {
            AuthorElement trueSiblingElement = (AuthorElement) trueSibling;
            List<AuthorNode> nodesToPromote = trueSiblingElement.getContentNodes();
            // Try to promote anyway, just mark compatible offsets.
            if (areCompatibleLists(trueSibling, demoteIfNeededParent)) {
              promote(ctr, 0, nodesToPromote, false);
            }
          }
        }
      }
    }
  }

  /**
   * True whether the given node is a list node.
   * 
   * @param trueSibling
   *          List node.
   * 
   * @return <code>true</code> if it is a list.
   */
  protected boolean isList(AuthorNode trueSibling) {
    boolean isList = false;
    if (trueSibling != null) {
      String lName = CommonsOperationsUtil.getLocalName(trueSibling.getName());
      // Decided by local name only; the namespace is not checked.
      isList = "ul".equals(lName) || "ol".equals(lName);
    }
    return isList;
  }

  /**
   * Tells if two nodes are possibly compatible lists.
   * 
   * @param list1 List 1.
   * @param list2 List 2.
   * 
   * @return <tt>true</tt> if they are.
   */
  protected boolean areCompatibleLists(AuthorNode list1, AuthorNode list2) {
    boolean areCompatibleLists = false;
    if (list1 != null && list2 != null) {
      String qName1 = list1.getName();
      String qName2 = list2.getName();
      String localName1 = CommonsOperationsUtil.getLocalName(qName1);
      String localName2 = CommonsOperationsUtil.getLocalName(qName2);
      String ns1 = list1.getNamespace();
      String ns2 = list2.getNamespace();
      // True for two lists with the same local name and namespace, and for any ul/ol pair whatever
      // the namespaces. Null arguments give false.
      areCompatibleLists = (isList(list1) && isList(list2) && (ns1.equals(ns2)) && localName1.equals(localName2))
          || ("ul".equals(localName1) && "ol".equals(localName2)) || ("ol".equals(localName1) && "ul".equals(localName2));
    }
    return areCompatibleLists;
  }
  
  /**
   * Removes the 'split' markers from a given node in a change tracking context.
   * 
   * @param controller Controller.
   * @param changeTracker Change tracker.
   * @param position Offset.
   */
  private static void removeSplitMarkers(AuthorDocumentController2 controller,
      TrackedChangesManager changeTracker, int position) {
    List<ReviewHighlight> highlights = changeTracker.getHighlights(position, position, false);
    if (highlights != null) {
      for (int i = 0 ; i < highlights.size() ; i++) {
        ReviewHighlight aH = highlights.get(i);
        if (aH.getType() == AuthorPersistentHighlight.PersistentHighlightType.CHANGE_INSERT && "split".equals(aH.getTag())) {
          controller.removeHighlight(aH);
        }
      }
    }
  }
  
  /**
   * Compensate for the auto-splitting that we may have done.
   * 
   * @param controller Controller.
   * @param changeTracker Change tracker.
   * @param position Position.
   * @param numLevels The number of levels to seek for.
   * @throws BadLocationException
   */
  private static void compensateForSplits(AuthorDocumentController2 controller,
      TrackedChangesManager changeTracker, Position position,
      int numLevels) throws BadLocationException {
    if (logger.isDebugEnabled()) {
      logger.debug("Marker offset " + position);
    }
    AuthorNode nodeToDeleteBefore = null;
    // Probes offsets before the marker, farthest first, so a later match nearer the marker, tested
    // for more empty levels, overrides an earlier one.
    for (int i = numLevels ; i > 0 ; i--) {
      AuthorNode node = controller.getNodeAtOffset(position.getOffset() - i);
      if (logger.isDebugEnabled()) {
        logger.debug("Step " + i + " node " + node);
      }
      // A node matches when it holds only empty nesting. An element with k empty nested levels
      // spans 2k+1 offsets, e.g. start 20 with one empty child at 21 to 22 ends at 23. Here k is
      // numLevels - i.
      if (node.getStartOffset() + (2 * (numLevels - i)) + 1 == node.getEndOffset()) {
        nodeToDeleteBefore = node;
      }
    }
    if (logger.isDebugEnabled()) {
      logger.debug("to delete " + nodeToDeleteBefore);
    }
    if (nodeToDeleteBefore != null) {
      // Highlights tagged "split" are removed at both boundaries before the node is deleted, so
      // none stays at those offsets once the node is gone.
      removeSplitMarkers(controller, changeTracker, nodeToDeleteBefore.getStartOffset());
      removeSplitMarkers(controller, changeTracker, nodeToDeleteBefore.getEndOffset());
      controller.deleteNode(nodeToDeleteBefore);
    }
    AuthorNode nodeToDeleteAfter = null;
    // Same probing as above, on the offsets after the marker.
    for (int i = numLevels ; i > 0 ; i--) {
      AuthorNode node = controller.getNodeAtOffset(position.getOffset() + i);
      if (node.getStartOffset() + (2 * (numLevels - i)) + 1 == node.getEndOffset()) {
        nodeToDeleteAfter = node;
      }
    }
    if (logger.isDebugEnabled()) {
      logger.debug("to delete " + nodeToDeleteAfter);
    }
    if (nodeToDeleteAfter != null) {
      removeSplitMarkers(controller, changeTracker, nodeToDeleteAfter.getStartOffset());
      removeSplitMarkers(controller, changeTracker, nodeToDeleteAfter.getEndOffset());
      controller.deleteNode(nodeToDeleteAfter);
    }
  }

  @Override
  public boolean canHandleEvent(AuthorAccess authorAccess, AuthorActionEventType eventType) {
    boolean hasContextForEvent = false;
    if (eventType == AuthorActionEventType.TAB || eventType == AuthorActionEventType.SHIFT_TAB) {
      try {
        // List movement is checked first, matching the order used in handleEvent.
        hasContextForEvent = canMoveListItems(authorAccess) || canChangeCodeblockIndentation(authorAccess, eventType);
      } catch (BadLocationException e) {
        if (logger.isDebugEnabled()) {
          logger.error(e, e);
        }
      }
    } else {
      if (eventType == AuthorActionEventType.ENTER_NOT_CONSUMED) {
        hasContextForEvent = getPreferredXMLElementContent(authorAccess) != null;
      }
    }
    return hasContextForEvent;
  }

  private boolean canChangeCodeblockIndentation(AuthorAccess authorAccess,
      AuthorActionEventType eventType) {
    IndentDetails indentDetails = new IndentDetails(authorAccess);
    return eventType == AuthorActionEventType.TAB && indentDetails.canIndent()
        || eventType == AuthorActionEventType.SHIFT_TAB && indentDetails.canUnindent();
  }

  private boolean canMoveListItems(AuthorAccess authorAccess) throws BadLocationException {
    List<AuthorNode> candidates = getCandidates(authorAccess);
    boolean hasContextForEvent = false;
    if (candidates != null) {
      hasContextForEvent = true;
      // Candidates from a selection may include nodes that are not list items; any such node
      // disables the move.
      for (AuthorNode authorNode : candidates) {
        if (!isMovableListItem(authorAccess, authorNode)) {
          hasContextForEvent = false;
          break;
        }
      }
    }
    return hasContextForEvent;
  }

  @Override
  public String getDescription() {
    return "Handles Author action events in a special manner";
  }

  @Override
  public List<IAuthorExtensionAction> getContentCompletionActions(final AuthorAccess authorAccess,
      final int offset) {
    List<IAuthorExtensionAction> actions = null;
    try {
      final AuthorNode nodeAtOffset = authorAccess.getDocumentController().getNodeAtOffset(offset);
      if (nodeAtOffset instanceof AuthorElement) {
        // If it's a td, add new p.
        final AuthorElement li = (AuthorElement) nodeAtOffset;
        // A table cell holding only text gets the add-paragraph action. Otherwise list item
        // conversion is tried, and the method returns null when neither applies.
        if (!ContentCompletionItems.isInsertionBlocked(li, authorAccess.getEditorAccess().hasSelection())
            && authorAccess.getEditorAccess().getStyles(li).isTableCell()
            && hasOnlyTextContent(li)) {
          IAuthorExtensionAction addParagraphToTableEntryAction = getAddParagraphToTableEntryAction(authorAccess, li);
          if (addParagraphToTableEntryAction != null) {
            actions = new ArrayList<>();
            actions.add(addParagraphToTableEntryAction);
          }
        }
        if (actions == null) {
          final AuthorElement listItemToConvert = getLastListItemToConvert(authorAccess, li);
          if (listItemToConvert != null) {
            boolean insideNestedList = isInsideNestedList(authorAccess, listItemToConvert);
            actions = new ArrayList<>();

            // A nested item gets an unindent action, which promotes it; a top-level item gets a
            // conversion to paragraph.
            if (insideNestedList) {
              // unindent action
              actions.add(getUnindentListItemAction(authorAccess, listItemToConvert));
            } else {
              // convert to paragraph action
              IAuthorExtensionAction convertListItemToParaAction = getConvertListItemToParaAction(authorAccess, listItemToConvert);
              if (convertListItemToParaAction != null) {
                actions.add(convertListItemToParaAction);
              }
            }
          }
        }
      }
    } catch (BadLocationException e) {
      logger.error(e, e);
    }
    return actions;
  }

  /**
   * Create the convert list item to paragraph action.
   * 
   * @param authorAccess Author access.
   * @param listItemElement The list item to convert.
   * @return The action, or <code>null</code> if there is no preferred paragraph element.
   */
  private IAuthorExtensionAction getConvertListItemToParaAction(final AuthorAccess authorAccess, final AuthorElement listItemElement) {
    IAuthorExtensionAction action = null;
    final String fragment = getPreferredXMLElementContent(authorAccess);
    if (fragment != null) {
      // There is a preferred para element.
      // Add special convert list item to paragraph action (replace list item with para)
      final Map<String, String> values = new HashMap<>();
      final String insertElement = getParagraphElement(authorAccess);
      final String actionNameForElements = getActionNameForElements(authorAccess, "convert_element_from_to",
          Arrays.asList(new String[] {listItemElement.getName(), insertElement}));
      values.put("action_name", actionNameForElements);
      String description = MessageFormat.format(
          authorAccess.getAuthorResourceBundle().getMessage("delete_empty_li_insert_paragraph"),
          (Object[]) new String[] {listItemElement.getName(), insertElement});
      values.put("description", description);
      if (logger.isDebugEnabled()) {
        logger.debug("CC " + actionNameForElements + " " + description + " for element = " + listItemElement);
      }
      action = new IAuthorExtensionAction() {

        @Override
        public void performAction(int caretOffset) {
          try {
            AuthorNode parent = listItemElement.getParent();
            if (parent != null && parent.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
              AuthorElement listElement = (AuthorElement) parent;
              AuthorDocumentController authorDocumentController = authorAccess.getDocumentController();
              ((AuthorDocumentController2) authorDocumentController).selectRange(caretOffset, caretOffset);
              // The position where to insert the para
              Position pos = authorDocumentController.createPositionInContent(listItemElement.getEndOffset() + 1);
              if (authorAccess.getEditorAccess().getStyles(listItemElement).isListItem()) {
                pos = authorDocumentController.createPositionInContent(listElement.getEndOffset() + 1);
                AuthorElementBaseInterface listParent = listElement.getParentElement();
                if (listParent != null) {
                  if (Equaler.verifyEquals(insertElement, listParent.getLocalName())) {
                    // A difference of at most 2 means the item is the last in the list and the
                    // list is last in a parent named like the paragraph. The new paragraph then
                    // goes after that parent.
                    if (listParent.getEndOffset() - listItemElement.getEndOffset() <= 2) {
                      pos = authorDocumentController.createPositionInContent(listParent.getEndOffset() + 1);
                    } else {
                      pos = authorDocumentController.createPositionInContent(listElement.getEndOffset() + 1);
                    }
                  }
                }
              }
              authorDocumentController.deleteNode(listItemElement);
              int focusOffset = pos.getOffset();
              ((AuthorDocumentController2) authorDocumentController).selectRange(focusOffset, caretOffset);
              authorDocumentController.insertXMLFragmentSchemaAware(fragment, focusOffset);
              int authorCaretOffset = authorAccess.getEditorAccess().getCaretOffset();
              ((AuthorDocumentController2) authorDocumentController).selectRange(authorCaretOffset, authorCaretOffset);
            }
          } catch (Exception e) {
            logger.error(e, e);
          }
        }

        @Override
        public void performAction() {
          performAction(authorAccess.getEditorAccess().getCaretOffset());
        }

        @Override
        public Object getValue(String key) {
          return values.get(key);
        }
      };
    }
    return action;
  }

  /**
   * @return <code>true</code> if the element has no element children.
   */
  private static boolean hasOnlyTextContent(AuthorElement liElem) {
    boolean hasOnlyText = true;
    List<AuthorNode> nodes = liElem.getContentNodes();
    for (AuthorNode authorNode : nodes) {
      if (authorNode.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
        hasOnlyText = false;
        break;
      }
    }
    return hasOnlyText;
  }

  /**
   * Create the action that adds a paragraph to a table entry.
   * 
   * @param authorAccess Author access.
   * @param tdElement The table entry element.
   * @return The action, or <code>null</code> if there is no preferred paragraph element.
   */
  private IAuthorExtensionAction getAddParagraphToTableEntryAction(final AuthorAccess authorAccess, final AuthorElement tdElement) {
    IAuthorExtensionAction action = null;
    final String fragment = getPreferredXMLElementContent(authorAccess);
    if (fragment != null) {
      // Add a special action to insert a para element (at caret) in the td.
      String paraElementName = getParagraphElement(authorAccess);
      final Map<String, String> values = new HashMap<>();
      String actionName = authorAccess.getAuthorResourceBundle().getMessage("Insert_new_line");
      values.put("action_name", actionName);
      String description = MessageFormat.format(
          authorAccess.getAuthorResourceBundle().getMessage("add_paragraph_to_table_entry_description"), 
          (Object[]) new String[] {paraElementName});
      values.put("description", description);
      if (logger.isDebugEnabled()) {
        logger.debug("CC " + actionName + " " + description + " for element = " + tdElement);
      }
      action = new IAuthorExtensionAction() {
        
        @Override
        public void performAction(int offset) {
          try {
            AuthorDocumentController authorDocumentController = authorAccess.getDocumentController();
            int offsetInsideTD = tdElement.getStartOffset() + 1;
            int endOffsetInsideTD = tdElement.getEndOffset() - 1;
            // An empty cell has an inverted inner range, e.g. start 10 and end 11 give 11 and 10.
            boolean emptyTD = offsetInsideTD > endOffsetInsideTD;
            if (emptyTD) {
              // directly set the fragment
              authorDocumentController.insertXMLFragmentSchemaAware(fragment, offsetInsideTD);
            } else {
              boolean isAtStartTDCell = offset <= offsetInsideTD;
              boolean isAtEndTDCell = offset > endOffsetInsideTD;

              // The whole cell content is first wrapped in a paragraph. A caret at or before the
              // first content offset adds a new paragraph before it, and one after the last adds
              // it after.
              authorDocumentController.surroundInFragment(fragment, offsetInsideTD, endOffsetInsideTD);
              AuthorNode paraNode = authorDocumentController.getNodeAtOffset(offsetInsideTD + 1);
              if (isAtStartTDCell) {
                authorDocumentController.insertXMLFragmentSchemaAware(fragment, paraNode.getStartOffset());
              } else {
                if (isAtEndTDCell) {
                  authorDocumentController.insertXMLFragmentSchemaAware(fragment, paraNode.getEndOffset() + 1);
                } else {
                  // The wrapper's start marker shifted the content by one offset, so the caret's
                  // split point is offset + 1.
                  authorDocumentController.split(paraNode, offset + 1);
                }
              }
            }
            int authorCaretOffset = authorAccess.getEditorAccess().getCaretOffset();
            ((AuthorDocumentController2) authorDocumentController).selectRange(authorCaretOffset, authorCaretOffset);
          } catch (Exception e2) {
            logger.error(e2, e2);
          }
        }
        
        @Override
        public void performAction() {
          performAction(authorAccess.getEditorAccess().getCaretOffset());
        }
        
        @Override
        public Object getValue(String key) {
          return values.get(key);
        }
      };
    }
    return action;
  }

  /**
   * Create an unindent list item action.
   * 
   * @param authorAccess Author access
   * @param listItemElement ListItemElement.
   * @return action
   */
  private IAuthorExtensionAction getUnindentListItemAction(final AuthorAccess authorAccess, final AuthorElement listItemElement) {
    final Map<String, String> values = new HashMap<>();
    values.put("action_name", MessageFormat.format(
        authorAccess.getAuthorResourceBundle().getMessage("Unindent"), 
        listItemElement.getName()));
    values.put("description", MessageFormat.format(
        authorAccess.getAuthorResourceBundle().getMessage("Unindent_current_element"), 
        listItemElement.getName()));
    IAuthorExtensionAction action = new IAuthorExtensionAction() {
      @Override
      public void performAction(int offset) {
        // Unindent the list item.
        List<AuthorNode> unindentNodes = new ArrayList<>();
        unindentNodes.add(listItemElement);
        DefaultAuthorActionEventHandler.this.handlePromoteDemote(unindentNodes, false, authorAccess);
      }
      
      @Override
      public void performAction() {
        performAction(authorAccess.getEditorAccess().getCaretOffset());
      }
      
      @Override
      public Object getValue(String key) {
        return values.get(key);
      }
    };
    return action;
  }

  /**
   * Check if li element is inside a nested list.
   * 
   * @param authorAccess Author access.
   * @param li ListItem.
   * @return true if it is inside a nested list.
   */
  private static boolean isInsideNestedList(AuthorAccess authorAccess, AuthorElement li) {
    boolean result = false;
    AuthorNode listElement = li.getParent();
    if (listElement != null && listElement.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
      // The list is nested if its parent is a list item.
      AuthorNode parent = listElement.getParent();
      if (parent != null && parent.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
        // A list is nested when its parent is styled as a list item.
        if (authorAccess.getEditorAccess().getStyles(parent).isListItem()) {
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * Get the name of the action transforming one element into other.
   * 
   * @param authorAccess Author access
   * @param key String representing a generic name ({0} is replaced with first name, {1} with second, etc ...). 
   * @param elements Element names. 
   * @return action name
   */
  private static String getActionNameForElements(AuthorAccess authorAccess, String key, List<String> elements) {
    String message = authorAccess.getAuthorResourceBundle().getMessage(key);
    DocumentTypeInformation documentTypeInformation = authorAccess.getEditorAccess().getDocumentTypeInformation();
    CCConfiguration ccConfiguration = documentTypeInformation != null ? CCConfigurationCache.getInstance().getConfiguration(documentTypeInformation.getID()): null;
    List<String> names = new ArrayList<>(elements.size());
    for (String elementName : elements) {
      names.add(getRenderedElementName(ccConfiguration, elementName));
    }
    return MessageFormat.format(message, names.toArray());
  }

  /**
   * Get the rendered name of an element.
   * 
   * @param ccConfiguration Content completion configuration, may be <code>null</code>.
   * @param elementName Element name.
   * @return the rendered name, or the element name if none is configured.
   */
  private static String getRenderedElementName(CCConfiguration ccConfiguration, String elementName) {
    String renderedElementName = elementName;
    if (ccConfiguration != null) {
      // The single-argument QName takes the whole name as its local part with no namespace, so a
      // prefixed name is looked up with its prefix.
      QName elementQName = new QName(elementName);
      BasicRenderingInformation renderingInformation = ccConfiguration.getRenderingInformation(elementQName);
      renderedElementName = renderingInformation != null? renderingInformation.getRenderedText(): elementName;
    }
    return renderedElementName;
  }

  /**
   * Get the element on which the list item convert action needs to be performed
   * 
   * @param authorAccess Author access.
   * @param liElement List item element to convert.
   * @return The list item element or nested list item.
   */
  private static AuthorElement getLastListItemToConvert(AuthorAccess authorAccess, AuthorElement liElement) {
    AuthorElement liToConvert = null;
    Styles styles = authorAccess.getEditorAccess().getStyles(liElement);
    StructuredElement currentElement = (StructuredElement) liElement;
    if (currentElement.isListContext()) {
      // The element itself is a list item, and the only one in its parent.
      if (styles.isListItem() && currentElement.isSingleItem()) {
        // We're already in a list item.
        // And the list item is single in its parent.
        liToConvert = extractElementInternal(liElement);
      } else {
        AuthorNode parent = liElement.getParent();
        if (parent != null && parent.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
          Styles parentStyles = authorAccess.getEditorAccess().getStyles(parent);
          StructuredElement parentElement = (StructuredElement) parent;
          if (parentStyles.isListItem() && parentElement.isSingleItem()) {
            // Otherwise the element must fill its parent exactly: it starts right after the
            // parent's start marker and ends right before its end marker.
            if (parentElement.getStartOffset() + 1 == liElement.getStartOffset() && liElement.getEndOffset() + 1 == parentElement.getEndOffset()) {
              liToConvert = extractElementInternal(parentElement);
            }
          }
        }
      }
    }
    return liToConvert;
  }

  /**
   * Extract the list item element that potentially will be converted to paragraph.
   * 
   * @param liOrLiContentElement Nested or non-nested list item.
   * @return non-nested list item element.
   */
  private static AuthorElement extractElementInternal(AuthorElement liOrLiContentElement) {
    AuthorElement liElement = liOrLiContentElement;
    // A nested item is resolved to its parent element, which is the one converted.
    if (((StructuredElement) liOrLiContentElement).isNestedItem()) {
      liElement = ((StructuredElement)liOrLiContentElement).getParentElement();
    }
    return liElement;
  }

  
  /**
   * A proposed CIElement together with an offset.
   */
  protected static class CiElementAndOffset {
    /** 
     * The CIElement.
     */
    private CIElement ciElement;

    /** 
     * The offset of the inserted element in the proposal.
     */
    private int offset;

    /**
     * Constructor.
     * 
     * @param ciElem Element.
     * @param offset Offset where the insertion offset will need to happen.  
     *         If the proposal contains nested elements.
     */
    public CiElementAndOffset(CIElement ciElem, int offset) {
      // The offset is relative to the insertion context and is added to it in
      // insertElementIfPossible.
      this.ciElement = ciElem;
      this.offset = offset;
    }
  }
}
