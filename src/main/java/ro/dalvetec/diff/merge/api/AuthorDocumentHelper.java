package ro.dalvetec.diff.merge.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.controller.ContentPosition;
import ro.dalvetec.ecss.controller.BaseAuthorDocumentController;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.highlight.HighlightManager;
import ro.dalvetec.ecss.highlight.PersistentMarker;
import ro.dalvetec.ecss.highlight.ReviewHighlight;

/**
 * Wrapper over Author document controller to make usage of the API easier.
 */
public class AuthorDocumentHelper {

  

    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(AuthorDocumentHelper.class);

    /**
     * The Author document controller.
     */
    private BaseAuthorDocumentController documentController;

    /**
     * Constructor.
     * @param documentController The Author document controller.
     */
    public AuthorDocumentHelper(AuthorDocumentController documentController) {
        // The controller must also be a BaseAuthorDocumentController. Any other implementation
        // fails here with a ClassCastException, not on first use.
        this.documentController = (BaseAuthorDocumentController)documentController;
    }

    /**
     * Disables change tracking until the returned object is closed.
     * @return An object that restores the previous change tracking state when closed.
     */
    public EditSuspension suspendChangeTracking() {
        // Both states are read before they are switched off, so closing restores what was in
        // effect at this call rather than always enabling tracking. Nested suspensions restore
        // correctly only when closed in reverse order, as try-with-resources does.
        boolean trackChangeEnabled = documentController.isTrackChangesEnabled();
        final boolean showChanges = documentController.isChangesVisible();
        documentController.setTrackChangesEnabled(false);
        documentController.setChangesVisible(false);
        // Closing more than once writes the same saved states again.
        return () -> {
            documentController.setTrackChangesEnabled(trackChangeEnabled);
            documentController.setChangesVisible(showChanges);
        };
    }

    
    /**
     * Copy all specified attributes from element to the destination element.
     * @param element The source element to take attributes from.
     * @param destElement The target element to copy attributes to.
     */
    public void copyAttributes(AuthorElement element, AuthorElement destElement) {
        // Only specified attributes are copied, so defaulted values are not copied to the
        // destination. Attributes already on the destination but absent from the source are left
        // as they are.
        int attCount = element.getAttributesCount();

        for (int i = 0; i < attCount; i++) {
            String key = element.getAttributeAtIndex(i);

            AttrValue attrValue = element.getAttribute(key);
            if (attrValue != null && attrValue.isSpecified()) {
                // A new value marked as specified is set, so the destination never holds the
                // source's AttrValue instance.
                AttrValue newAttrValue = new AttrValue(attrValue.getValue(), attrValue.getRawValue(), true);
                documentController.setAttribute(key, newAttrValue, destElement);
            }
        }
    }
    
    /**
     * Remove all specified attributes.
     * @param destElement The element whose attributes are removed.
     */
    public void removeAttributes(AuthorElement destElement) {
        int attCount = destElement.getAttributesCount();
        // Walks from the last index down, so a removal can only shift indexes already visited. A
        // forward walk would skip the attribute that moves into the removed slot.
        for (int i = attCount - 1; i >= 0; i--) {
            String key = destElement.getAttributeAtIndex(i);
            AttrValue attrValue = destElement.getAttribute(key);
            if (attrValue != null && attrValue.isSpecified()) {
                documentController.removeAttribute(key, destElement);
            }
        }
    }

    /**
     * Returns <code>true</code> if there is a highlight on the specified offset.
     * @param offset Offset to check.
     * @return <code>true</code> if there is a highlight..
     */
    public boolean hasHighlightAt(int offset) {
        boolean hasHighlight = false;
        BaseAuthorDocumentController authorDocumentController = documentController;
		HighlightManager highlightsManager = authorDocumentController
                .getAuthorComponent()
                .getHighlightManager();
        
		// Tracked changes are checked first. The persistent highlighter is queried only when no
		// change covers the offset, using an empty range at that offset.
		hasHighlight = highlightsManager.getChangeHighlighter().getChangeAt(offset) != null;
        if ( !hasHighlight ) {
            hasHighlight = highlightsManager.getPersistentHighlighter().getHighlightInRange(offset, offset, false) != null;
        }
        return hasHighlight;
    }
    
    /**
     * Gets all highlights from the document that starts and ends in the given range.
     * @param startOffs Start offset of the range.
     * @param endOffs End offset of the range.
     * @return The list of highlights that are in the range.
     */
    public List<AuthorPersistentHighlight> getCommentsInRange(int startOffs, int endOffs) {
        List<AuthorPersistentHighlight> result = new ArrayList<AuthorPersistentHighlight>();
        List<ReviewHighlight> highlightsOfType = this.documentController
                .getAuthorComponent()
                .getHighlightManager()
                .getPersistentHighlighter()
                .getHighlights(AuthorPersistentHighlight.PersistentHighlightType.COMMENT);
        // A null list from the highlighter yields an empty result, never null.
        if (highlightsOfType != null) {
            for (Iterator<ReviewHighlight> iterator = highlightsOfType.iterator(); iterator
                    .hasNext();) {
                ReviewHighlight reviewHighlight = iterator.next();
                // The start is inclusive and the end must be strictly below endOffs. For the range
                // 10 to 20, a comment from 12 to 19 is returned, but one from 12 to 20 or one
                // starting at 9 is not.
                if (reviewHighlight.getStartOffset() >= startOffs
                        && 
                        // Note that the offset of the end-marker is exclusive
                        reviewHighlight.getEndOffset() < endOffs) {
                    result.add(reviewHighlight);
                }
            }
        }
        return result;
    }

    /**
     * Returns <code>true</code> if this is a child highlight.
     * @param highlight Hightlight to check.
     * @return <code>true</code> if this is a child highlight (it has a parent).
     */
    public boolean isChildHighlight(AuthorPersistentHighlight highlight) {
        // Only the presence of a non-null "parentID" property decides. Its value is not matched
        // against any existing highlight.
        return highlight.getClonedProperties().get("parentID") != null;
    }
    
    /**
     * Returns <code>true</code> if this highlights has children
     * @param parentHighlight Highlight to check.
     * @return <code>true</code> if this is a parent and has children, <code>false</code> otherwise.
     */
    public boolean hasLinkedHighlights(AuthorPersistentHighlight parentHighlight) {
        List<AuthorPersistentHighlight> children = documentController
                .getAuthorComponent()
                .getHighlightManager()
                .getPersistentHighlighter()
                .getLinkedHighlights(parentHighlight);
        // A null list and an empty list both count as having no children.
        return children != null && !children.isEmpty(); 
    }

    /**
     * Adds a comment highlight.
     * @param startOffset Start offset.
     * @param endOffset End offset.
     * @param clonedProperties Cloned properties.
     */
    public void addCommentHighlight(int startOffset, int endOffset, Map<String, String> clonedProperties) {
        ((AuthorDocumentController2)documentController).addPersistentHighlight(
                AuthorPersistentHighlight.PersistentHighlightType.COMMENT, startOffset, endOffset, clonedProperties);
    }

    /**
     * Remove a highlight.
     * @param highlight Highlight to remove.
     * @return <code>true</code> if the hightlight was removed, <code>false</code> otherwise.
     */
    public boolean removeHighlight(AuthorPersistentHighlight highlight) {
        // The controller must implement AuthorDocumentController2 and the highlight must be a
        // PersistentMarker. Otherwise a ClassCastException is thrown instead of returning false.
        return ((AuthorDocumentController2)this.documentController).removePersistentHighlight((PersistentMarker) highlight);
    }


 
    /**
     * Gets the document controller.
     * @return The document controller.
     */
    public BaseAuthorDocumentController getController() {
        return documentController;
    }

    /**
     * An object that can be used to re-enable change-tracking again.
     */
    public interface EditSuspension extends AutoCloseable {

    	/**
    	 * Do not throw anything.
    	 */
    	@Override
    	void close();
    		
    }
    public CharSequence getContent(){
    	return documentController.getContentCharSequence();
    }
    /**
     * Must be matched by a call to endCompoundEdit, even when the edits in between throw.
     */
    public void beginCompoundEdit() {
        this.documentController.beginCompoundEdit();
    }

    public void endCompoundEdit() {
        this.documentController.endCompoundEdit();
    }

	/**
	 * Gets the string representation of the specified fragment.
	 * 
	 * @param df Fragment to serialize.
	 * @return The serialized syntax.
	 * @throws BadLocationException The fragment location is out of bounds.
	 */
	public String serializeFragment(AuthorDocumentFragment df) throws BadLocationException {
		// Serializes without indentation, unlike serializeFragmentSafe, which indents.
		return this.serialize(df, false);
	}
	
	/**
	 * Gets the position at the given offset.
	 * 
	 * @param offset The offset.
	 */
	public ContentPosition getPositionAt(int offset) throws BadLocationException {
		return this.documentController.getPosition(offset);
	}
	
	/**
	 * Renames the element to the new name.
	 * 
	 * @param element Element.
	 * @param newName New name.
	 */
	public void renameIfChanged(AuthorElement element, String newName) {
		// The element name must not be null. An unchanged name sends nothing to the controller.
		if (!element.getName().equals(newName)) {
			this.documentController.renameElement(element, newName);
		}
	}

	/**
	 * Delete the given interval.
	 * @param interval Interval to delete.
	 * @return <code>true</code> If the fragment was found and deleted.
	 */
	public boolean deleteInterval(ContentInterval interval) {
		boolean deleteResult = false;
		// Empty intervals are skipped and report false without calling the controller.
		if (interval.getLength() > 0) {
			// The controller is given an end one less than the interval end. An interval from 5 to
			// 9, four characters long, passes 5 and 8.
			int movedEnd = interval.getEndOffset() - 1;
			deleteResult = this.documentController.delete(interval.getStartOffset(), movedEnd);
			logger.debug("Fragment deleted: {}", deleteResult);
		}
		return deleteResult;
	}
	
	/**
	 * Creates a document fragment for the given interval.
	 * @param interval Interval to create.
	 * @return The new fragment.
	 * @throws BadLocationException Indicates that the given interval is out of bounds
	 */
	public AuthorDocumentFragment createFragment(ContentInterval interval) throws BadLocationException {
		// Applies the same end adjustment as deleteInterval but has no length check. For an empty
		// interval from 7 to 7 the controller is given 7 and 6.
		int movedEnd = interval.getEndOffset() - 1;
		return this.documentController.createDocumentFragment(interval.getStartOffset(), movedEnd);
	}
	
	/**
	 * Insert the given fragment at location.
	 * 
	 * @param location Location where to insert the fragment.
	 * @param fragment Fragment to be inserted.
	 */
	public void insertFragment(int location, AuthorDocumentFragment fragment) {
		this.documentController.insertFragment(location, fragment);
	}

	/**
	 * Get the serialized fragment.
	 * @param fragment The document fragment to be converted to string.
	 * @return  The serialized form of the document or just the toString output 
	 * if the serialization cannot be performed.
	 */
	public String serializeFragmentSafe(AuthorDocumentFragment fragment) {
		try {
			// Output is indented. Only BadLocationException falls back to toString; any other
			// exception still propagates.
			return this.serialize(fragment, true);
		} catch (BadLocationException e) {
			return fragment.toString();
		}		
	}

	private String serialize(AuthorDocumentFragment df, boolean indent) throws BadLocationException {
		// The controller must also implement AuthorDocumentController2.
		return ((AuthorDocumentController2)this.documentController).serializeFragment(df, indent);
	}
	

	/**
	 * Creates a position in the document content at the given offset.
	 * 
	 * @param offset The offset.
	 */
	public Position createPositionAt(int offset) throws BadLocationException {
		return this.documentController.createPositionInContent(offset);
	}
	
}
