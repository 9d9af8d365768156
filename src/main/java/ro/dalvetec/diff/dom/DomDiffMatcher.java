package ro.dalvetec.diff.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.dalvetec.basic.charsequence.CharSequenceUtil;
import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.xml.dom.location.NodeRange;
import ro.dalvetec.diff.TextSource;
import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.factory.ProgressMonitor;
import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.ecss.dom.wrappers.AuthorNodeDomWrapper;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * This class is responsible for splitting the document text into pairs of
 * (changeableText, matchedText)s.
 */
public class DomDiffMatcher {
	
	/**
	 * Only the debug-level messages below are guarded by isDebugEnabled, so their text arguments
	 * are never built while debug logging is off.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(DomDiffMatcher.class.getName());

	/**
	 * Internal representation of a pair of intervals.
	 */
    private static class MatchRange {
        
        /**
         * Start offset in the first document.
         */
        int leftStart;
        
        /**
         * End offset in the first document.
         */
        int leftEnd;
        
        /**
         * Start offset in the second document.
         */
        int rightStart;
        
        /**
         * End offset in the second document.
         */
        int rightEnd;
       
        /**
         * Constructor.
         * 
         * @param s1 Left start.
         * @param e1 Left end.
         * @param s2 Right start.
         * @param e2 Right end.
         */
        public MatchRange(int s1, int e1, int s2, int e2) {
            leftStart = s1;
            rightStart = s2;
            leftEnd = e1;
            rightEnd = e2;
        }

        /**
         * If current match is adjacent with o match.
         * 
         * @param o The other match.
         */
        private boolean isAdjacent(MatchRange o) {
            // The match is adjacent only when both the left and the right end meet the other
            // match's starts exactly. addMatch uses this to merge matches, and computeDiff uses it
            // to decide whether the closing anchor is needed.
            return ((leftEnd == o.leftStart) && (rightEnd == o.rightStart));
        }

        /**
         * If current match contains 'o'.
         * 
         * @param o Other match.
         * 
         * @return If current match contains 'o'.
         */
        public boolean contains(MatchRange o) {
            // All four bounds are compared strictly, so a match that shares any boundary with this
            // one is never treated as contained. Because of this, a zero-width match at the
            // current match's edge is merged or appended, not dropped.
            return ((leftStart < o.leftStart) && (o.leftEnd < leftEnd) && 
                    (rightStart < o.rightStart) && (o.rightEnd < rightEnd));
        }

        /**
         * Sets the left and right ends of this match to the ends of the other match.
         * 
         * @param other Other match.
         */
        private void extendTo(MatchRange other) {
            leftEnd = other.leftEnd;
            rightEnd = other.rightEnd;
        }

        @Override
		public String toString() {
            return "S1:" + leftStart + " E1:" + leftEnd + " S2:" + rightStart + " E2:" + rightEnd;
        }
    }

    /**
     * Current match.
     */
    private MatchRange currentMatch;
    
    /**
     * List of MatchRange.
     */
    private List matches;
    
    /**
     * Difference entries computed by {@link #computeDiff()}.
     */
    private List entries;
    
    /**
     * First document.
     */
    private Document leftDocument;
    
    /**
     * Second document.
     */
    private Document rightDocument;
    
    /**
     * Text of the first document.
     */
    private TextSource leftText;
    
    /**
     * Text of the second document.
     */
    private TextSource rightText;

    /**
     * Comparison options: ignore comments, etc.
     */
    private DiffInfo info;
    
    /**
     * Progress monitor used during the comparison process. 
     */
    private ProgressMonitor progressMonitor;
    

    /**
     * Constructor.
     * 
     * @param leftDocument The first document.
     * @param rightDocument The second document.
     * @param leftTextSource The first document text.
     * @param rightTextSource The second document text.
     * @param info Options used during the comparison (ignore comments ...).
     * @param monitor Progress monitor used during the comparison process.
     */
	public DomDiffMatcher (Document leftDocument, Document rightDocument,
			TextSource leftTextSource, TextSource rightTextSource,
			DiffInfo info, ProgressMonitor monitor) {
		this.leftDocument = leftDocument;
		this.rightDocument = rightDocument;
		this.leftText = leftTextSource;
		rightText = rightTextSource;
		this.info = info;
		progressMonitor = monitor;
	}
	

    /**
     * Make the diff between current left document and right document.
     * 
     * @return The difference entries between the two documents.
     * 
     * @throws BadLocationException Bad offset.
     * @throws DiffException Comparison failure.
     */
    public List computeDiff() throws BadLocationException, DiffException {
        if(LOG.isDebugEnabled()) {
            LOG.debug("In getDiffEntries()");
        }
        
        // The list is rebuilt on each call. Its first entry is always the start anchor, which
        // collectEntries uses as the first "previous" match.
        matches = new ArrayList();
        Node node1 = leftDocument.getFirstChild();
        Node node2 = rightDocument.getFirstChild();
        
        
		if(node1 != null && node2 != null) {
            int s1, s2;
            if (node1 instanceof AuthorNodeDomWrapper && node2 instanceof AuthorNodeDomWrapper) {
                AuthorNode nd = ((AuthorNodeDomWrapper) node1).getWrappedAuthorNode();
                s1 = nd.getStartOffset();
                nd = ((AuthorNodeDomWrapper) node2).getWrappedAuthorNode();
                s2 = nd.getStartOffset();
            } else {
                NodeRange range1 = DomNodes.getNodeRange(node1);
                s1 = DomNodes.startOffset(leftText, range1, false);
                NodeRange range2 = DomNodes.getNodeRange(node2);
                s2 = DomNodes.startOffset(rightText, range2, false);
            }

            // This is a zero-width anchor at the start of the first child. Text before it never
            // falls between two matches, so it is never reported.
            MatchRange mr = new MatchRange(s1, s1, s2, s2);
            
            if(LOG.isDebugEnabled()) {
                LOG.debug("Dummy start matching: " + s1 + " " + s2);
            }
            if(LOG.isDebugEnabled()) {
                LOG.debug("doc1:\n" + leftText.textAt(0, s1));
            }
            if(LOG.isDebugEnabled()) {
                LOG.debug("doc2:\n" + rightText.textAt(0, s2));
            }

            if(!DomNodes.sameContent(leftDocument, rightDocument)) {          
                // different content, don't match the roots
                MatchRange dummy = new MatchRange(0, 0, 0, 0);
                matches.add(dummy);
            } else {
                matches.add(mr);
			}
            
			// currentMatch must be set before the traversal because addMatch dereferences it on
			// the first call.
			currentMatch = (MatchRange) matches.get(0);
              
			// Only the left tree is walked. The right-side offsets come from each left node's
			// partner.
			while(node1 != null) {
				addMatches(node1);
				node1 = node1.getNextSibling();
			}
            
            int e1 = leftText.length();
            int e2 = rightText.length();
                                 
            // A zero-width anchor at both text ends closes the last gap so that trailing changes
            // are reported. It is left out when the current match already ends there, because the
            // gap would be empty.
            MatchRange mr1 = new MatchRange(e1, e1, e2, e2);
            if (!currentMatch.isAdjacent(mr1)){
                matches.add(mr1);
            }
        }
        
        entries = new ArrayList();
        int start = 0;
        int end = 0;
        
        Element document = leftDocument.getDocumentElement();
        // For Author wrappers, or when there is no document element, the root range stays 0..0.
        if (!(document instanceof AuthorNodeDomWrapper) && document != null) {
            NodeRange range = DomNodes.getNodeRange(document);
            start = DomNodes.startOffset(leftText, range, false);
            end = DomNodes.innerEndOffset(leftText, range, false);
        }
        collectEntries(start, end);
        
		return entries;
	}
    
    private void collectEntries(int rootStart, int rootEnd) throws BadLocationException {
        // A single entry is only the start anchor, so there is no gap to report. If either
        // document has no first child, the list is empty and no entries are produced.
        if(matches.size() <= 1) {
        	// no correspondences between docs, no collecting
            return;
        }
        
        Iterator it = matches.iterator();
        MatchRange mrPrev = (MatchRange) it.next();
        MatchRange mrNext;

        while(it.hasNext()) {
            mrNext = (MatchRange) it.next();
            // This clamps overlapping matches so the next match starts no earlier than the
            // previous one ends. It changes the stored MatchRange objects.
            if (mrPrev.leftEnd > mrNext.leftStart) {
                mrNext.leftStart = mrPrev.leftEnd;
            }
            if (mrPrev.rightEnd > mrNext.rightStart) {
                mrNext.rightStart = mrPrev.rightEnd;
            }

            // A zero-length gap on both sides yields no entry.
            if( mrPrev.leftEnd > mrNext.leftStart || mrPrev.rightEnd > mrNext.rightStart
                    || mrPrev.leftEnd == mrNext.leftStart && mrPrev.rightEnd == mrNext.rightStart) {
                //we have a match or no differences in points
                mrPrev = mrNext;
                continue;
            }
            
            //not a match or textual match, and there is a difference between the matching points, add diff entry
            
            DiffEntry de = new DiffEntry(
                    leftText.lineAt(mrPrev.leftEnd), 
                    leftText.lineAt(mrNext.leftStart), 
                    rightText.lineAt(mrPrev.rightEnd), 
                    rightText.lineAt(mrNext.rightStart));
            // A rejected entry still advances mrPrev, so the next gap starts after this one.
            if (isValidEntry(de, rootStart, rootEnd, info.ignoreWhitespaces)) {
                if(LOG.isDebugEnabled())
                    LOG.debug("Add diff entry [" + de.getLeftIntervalStart() + ", " + 
                            de.getLeftIntervalEnd() + "] --> [" + de.getRightIntervalStart() + ", " + de.getRightIntervalEnd() + "]" +
                            "[" + leftText.textAt(de.getLeftIntervalStart(), de.getLeftIntervalLength()) + "]" +
                            "[" + rightText.textAt(de.getRightIntervalStart(), de.getRightIntervalLength()) + "]");
                entries.add(de);
            } 

            mrPrev = mrNext;
        }
    }

    private boolean isValidEntry (final DiffEntry entry,  int rootStart, int rootEnd, boolean ignoreWhitespace)
    throws BadLocationException {
    	boolean isValid = true;
    	
        // Whitespace filtering applies only to changes on both sides that lie outside the root
        // element's range.
        if(entry.getType() == DifferenceType.BOTH_CHANGED 
                && (entry.getLeftIntervalEnd() <= rootStart || entry.getLeftIntervalStart() >= rootEnd)) {            
            CharSequence text1 = leftText.textAt(entry.getLeftIntervalStart(), entry.getLeftIntervalLength());
            CharSequence text2 = rightText.textAt(entry.getRightIntervalStart(), entry.getRightIntervalLength());
            if (LOG.isDebugEnabled()) {
                LOG.debug("validEntry text1: '" + text1 + "' text2: '" + text2 + "'  eq: " + Equaler.verifyEquals(text1, text2));
            }
            // A gap that is whitespace-only on both sides is dropped when whitespace is ignored,
            // or when the two texts are identical.
            if (CharSequenceUtil.trim(text1).length() == 0 && CharSequenceUtil.trim(text2).length() == 0) {
                if(ignoreWhitespace || Equaler.verifyEquals(text1, text2)) {
                    //ignore whitespace nodes between elements that are ignored
                    isValid = false;
                }
            }
        }
    	return isValid;
    }
    
    
	private void addMatches(Node node) throws BadLocationException, DiffException {
        if(LOG.isDebugEnabled()) {
            LOG.debug("In addMatches() " + node);
        }  
        
        // The monitor ticks once for every visited node, including nodes that are then skipped.
        progressMonitor.tick();
        // A skipped node adds no matches, and its children and end tag are not visited, so its
        // whole extent stays inside a gap.
        if(shouldSkip(node)) {
            return;
        }
        
        MatchPartner partner1 = DomNodes.getMatchPartner(node);
        // A node without a partner adds no match, so its text ends up inside a difference.
        if(partner1.hasPartner()){
            // For a modified pair, only zero-width boundaries are anchored. When adjacent
            // differences are merged, nothing is added, so the change joins its neighbours.
            if(partner1.isModified()){
                //parent element 
                if(! info.mergeAdjacentDifferences)
                	addBoundaryMatches(node, partner1, true);
            } else{
                addNodeMatch(node, partner1, true);
            }
        }
        
        // Children are visited in document order between the start and end handling. addMatch
        // relies on this order to detect adjacency.
        if (!(node.getNodeType() == Node.ENTITY_REFERENCE_NODE && info.ignoreEntities)) {
            //avoid parsing the children of entity reference nodes
            Node child = node.getFirstChild();
            while(child != null) {
            	addMatches(child);
            	child = child.getNextSibling();
            }
        }
        
        // The end tag is handled after the children because the matches must stay in increasing
        // offset order.
        if(node.getNodeType() == Node.ELEMENT_NODE 
                && partner1.hasPartner()) {
            //add ending of element matching 
            //add parent element -> may need to add new match (children may be at diff local)
            if( partner1.isModified() && (info.markEndTagsAsDifferent || !DomNodes.sameTagName(node.getNodeName(), partner1.getPartner().getNodeName(),
                    node.getNamespaceURI(), partner1.getPartner().getNamespaceURI(), info))) {
            	if(! info.mergeAdjacentDifferences)
            		addBoundaryMatches(node, partner1, false);
            } else {
                // The end tag is matched as a whole unless the pair is modified and end tags are
                // either marked as different or have differing names.
                addNodeMatch(node, partner1, false);
            }
        }           
	}

    /**
     * An element pair is skipped when exactly one side has empty state 0 and the two states
     * differ, unless empty-element state is ignored. Nodes whose Author node is null on either
     * side are also skipped.
     */
    private boolean shouldSkip(Node node) {
        boolean skip = false;
        MatchPartner partner1 = DomNodes.getMatchPartner(node);
        
        if(node.getNodeType() == Node.ELEMENT_NODE 
                && partner1.hasPartner()
                && info.ignoreStateOfEmptyElements == false) {
            skip = (DomNodes.getEmptyState(node) == DomNodes.NOT_EMPTY 
                    || DomNodes.getEmptyState(partner1.getPartner()) == DomNodes.NOT_EMPTY) &&
                    DomNodes.getEmptyState(node) != DomNodes.getEmptyState(partner1.getPartner());
        }
        if (skip == false && node instanceof AuthorNodeDomWrapper && ((AuthorNodeDomWrapper)node).getWrappedAuthorNode() == null) {
            LOG.warn("Skip comparing node with null inner author node " + node);
            skip = true;
        }
        if (skip == false && partner1.hasPartner()) {
            Node partner = partner1.getPartner();
            if (partner instanceof AuthorNodeDomWrapper && ((AuthorNodeDomWrapper)partner).getWrappedAuthorNode() == null) {
                LOG.warn("Skip comparing node with matched partner having null inner author node " + partner);
                skip = true;
            }
        }
       
        return skip;
    }

    /**
     * Add matching between current node and its partner. 
     * 
     * @param node Node.
     * @param partner This node partner.
     * @param first <code>true</code> if is the first node.
     * 
     * @throws BadLocationException
     */
	private void addNodeMatch(Node node, MatchPartner partner, boolean first) throws BadLocationException {
	    MatchRange mr = null;
	    int startOffset1, endOffset1, startOffset2, endOffset2;
	    // For Author elements, the match is the single offset at the start (first) or at the end.
	    // For other Author nodes, the match runs from start to end inclusive; for example, offsets
	    // 10 and 14 give 10..15.
	    if (node instanceof AuthorNodeDomWrapper) {
	        AuthorNode nd = ((AuthorNodeDomWrapper)node).getWrappedAuthorNode();
	        if (node.getNodeType() == Node.ELEMENT_NODE) {
	            if (first) {
	                startOffset1 = nd.getStartOffset();
	                endOffset1 = startOffset1 + 1;
	            } else {
	                startOffset1 = nd.getEndOffset();
	                endOffset1 = startOffset1 + 1;
	            }
	        } else {
	            startOffset1 = nd.getStartOffset();
	            endOffset1 = nd.getEndOffset() + 1;
	        }
	    } else {
	        NodeRange range1 = DomNodes.getNodeRange(node);
    	    // For text-based nodes, the start tag uses the outer range and the end tag uses the
    	    // inner range. The final true flag differs from the false used for boundary matches.
    	    startOffset1 = first ? DomNodes.startOffset(leftText, range1, true) : DomNodes.innerStartOffset(leftText, range1, true);
    	    endOffset1 = first ? DomNodes.endOffset(leftText, range1, true) : DomNodes.innerEndOffset(leftText, range1, true);
	    }
	    
        if(LOG.isDebugEnabled()) {
            LOG.debug("NR1--> (" + startOffset1 + ", " + endOffset1 + ")" 
                    + "[" + leftText.textAt(startOffset1, endOffset1-startOffset1) + "]");
        }
        Node partner2 = partner.getPartner();
            
        if (partner2 instanceof AuthorNodeDomWrapper) {
            AuthorNode nd = ((AuthorNodeDomWrapper)partner2).getWrappedAuthorNode();
            // The node type tested here is the left node's; the partner's own type is not checked.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if (first) {
                    startOffset2 = nd.getStartOffset();
                    endOffset2 = startOffset2 + 1;
                } else {
                    startOffset2 = nd.getEndOffset();
                    endOffset2 = startOffset2 + 1;
                }
            } else {
                startOffset2 = nd.getStartOffset();
                endOffset2 = nd.getEndOffset() + 1;
            }
        } else {
            NodeRange range2 = DomNodes.getNodeRange(partner2);
            startOffset2 = first ? DomNodes.startOffset(rightText, range2, true)
                    : DomNodes.innerStartOffset(rightText, range2, true);
            endOffset2 = first ? DomNodes.endOffset(rightText, range2, true)
                    : DomNodes.innerEndOffset(rightText, range2, true);
        }    
		
 		if(LOG.isDebugEnabled()) {
            LOG.debug("NR2--> (" + startOffset2 + ", " + endOffset2 + ")" 
                    + "[" + rightText.textAt(startOffset2, endOffset2 - startOffset2) + "]");	
 		}
		mr = new MatchRange(startOffset1, endOffset1, startOffset2, endOffset2);
		addMatch(mr);
	}

    /**
     * Add boundary matches between current node and its partner. 
     * Used when adjacent elements differences should not be merged.
     * 
     * @param node Node.
     * @param partner1 This node partner.
     * @param first <code>true</code> if is the first node.
     * 
     * @throws BadLocationException
     */
	private void addBoundaryMatches(Node node, MatchPartner partner1, boolean first) throws BadLocationException {
	    int s1;
	    int e1;
	    if (node instanceof AuthorNodeDomWrapper) {
	        AuthorNode nd = ((AuthorNodeDomWrapper)node).getWrappedAuthorNode();
	        if (node.getNodeType() == Node.ELEMENT_NODE) {
	            s1 = (first) ? nd.getStartOffset() : nd.getEndOffset();
	            e1 = s1 + 1;
	        } else {
	            s1 = nd.getStartOffset();
	            e1 = nd.getEndOffset() + 1;
	        }
	    } else {
    	    NodeRange r1 = DomNodes.getNodeRange(node);
    	    s1 = first ? DomNodes.startOffset(leftText, r1, false) : DomNodes.innerStartOffset(leftText, r1, false);
    	    e1 = first ? DomNodes.endOffset(leftText, r1, false) : DomNodes.innerEndOffset(leftText, r1, false);
	    }	    
	    
        Node partner2 = partner1.getPartner();

	    int s2;
	    int e2;
	    
        if (partner2 instanceof AuthorNodeDomWrapper) {
            AuthorNode nd = ((AuthorNodeDomWrapper)partner2).getWrappedAuthorNode();
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if (first) {
                    s2 = nd.getStartOffset();
                    e2 = s2 + 1;
                } else {
                    s2 = nd.getEndOffset();
                    e2 = s2 + 1;
                }
            } else {
                s2 = nd.getStartOffset();
                e2 = nd.getEndOffset() + 1;
            }
        } else {
            NodeRange r2 = DomNodes.getNodeRange(partner2);
    	    s2 = first ? DomNodes.startOffset(rightText, r2, false) : DomNodes.innerStartOffset(rightText, r2, false);
    	    e2 = first ? DomNodes.endOffset(rightText, r2, false) : DomNodes.innerEndOffset(rightText, r2, false);
        }
	    	    
		// These two zero-width matches pin the start and the end of the node. The content between
		// them is left as a difference.
		MatchRange mr = new MatchRange(s1, s1, s2, s2);
		addMatch(mr);
		
		mr = new MatchRange(e1, e1, e2, e2);
		addMatch(mr);			
	}

	/**
     * Add a match: a match contained in the current one is ignored; if mr is
     * adjacent to the current match, the current match is extended; otherwise
     * mr is added and becomes the current match.
     *  
     * @param mr Match to be added.
     */
	private void addMatch(MatchRange mr) {
        if(LOG.isDebugEnabled()) {
            LOG.debug("In addMatch with current [" + currentMatch.leftStart + "-" + currentMatch.leftEnd + ", " + currentMatch.rightStart + "-" + currentMatch.rightEnd + "]" +
                    " adding [" + mr.leftStart + "-" + mr.leftEnd + ", " + mr.rightStart + "-" + mr.rightEnd + "]");
        }
	    // A contained match is dropped, an adjacent one extends the current match, and any other
	    // is appended and becomes current. For example, a current match of 5..8 on both sides
	    // followed by 8..12 on both sides becomes 5..12.
	    if (!currentMatch.contains(mr)) {
			if(currentMatch.isAdjacent(mr)){
				currentMatch.extendTo(mr);
                
                if(LOG.isDebugEnabled()) {
                    LOG.debug("Merged current match");
                }
			} else {
                if(LOG.isDebugEnabled()) {
                    LOG.debug("Not merged, adding a new match and make it current!");
                }
                matches.add(mr);
			    currentMatch = mr;
			}		
		}
	}
}
