package ro.dalvetec.diff.merge.trackchange;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.diff.api.AuthorDiffChangeTrackingMerger;
import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.api.DiffLicenseCheckerAndRegister;
import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.filter.DiffFilter;
import ro.dalvetec.diff.filter.DiffFilterFactory;
import ro.dalvetec.diff.factory.CannotHandleException;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.factory.DiffAlgorithm;
import ro.dalvetec.diff.dom.provider.AuthorElementProvider;
import ro.dalvetec.diff.dom.AbstractDocumentDiff;
import ro.dalvetec.diff.dom.author.AuthorDocumentDiff;
import ro.dalvetec.diff.merge.api.DiffModel;
import ro.dalvetec.diff.merge.api.IntervalsPair;
import ro.dalvetec.diff.merge.api.MergeController;
import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.diff.ui.files.AuthorDiffContentProvider;
import ro.dalvetec.diff.ui.files.model.ListDiffModel;
import ro.dalvetec.diff.ui.files.model.MergeUtil;
import ro.dalvetec.ecss.changetracking.ChangeTrackingDates;
import ro.dalvetec.ecss.component.ui.review.changes.ReviewChangeUtil;
import ro.dalvetec.ecss.component.OffsetMapper;
import ro.dalvetec.ecss.css.Styles;
import ro.dalvetec.ecss.dom.builder.DocumentSerializer;
import ro.dalvetec.ecss.dom.AuthorDocumentLoader;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.highlight.HighlightManager;
import ro.dalvetec.ecss.highlight.ReviewHighlight;

/**
 * Merges the differences between two documents as tracked changes.
 */
public class AuthorDiffMerger implements AuthorDiffChangeTrackingMerger {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(AuthorDiffMerger.class);

  /**
   * Name of the author of change tracking markers.
   */
  private String changeAuthor = "Auto Merger";

  public AuthorDiffMerger() throws DiffException {
    // Runs on construction, so the check happens before any merge on this instance.
    DiffLicenseCheckerAndRegister.licenseCheck();
  }

  @Override
  public Reader getMergeResultsReader(
      URL originalURL, Reader originalReader, 
      URL newURL, Reader newReader,
      DiffOptions options)
      throws MergeException {
    
    // The merged result is the original-side document, serialized back into a reader.
    return DocumentSerializer.createReader(
        (AuthorDomDocument) mergeDocuments(originalURL, originalReader, newURL, newReader, options), 
        ro.dalvetec.exml.editor.indent.IndentOptions.forEditor(null), 
        true, 
        true);
  }

  /**
   * Create an <code>AuthorDocument</code> that contains the merged content
   * produced based on the specified diff options.
   *  
   * @param originalURL        URL for the original content
   * @param originalReader     Reader for the original content
   * @param newURL             URL for the new content
   * @param newReader          Reader for the new content
   * @param options            Options for setting rules in diff and merge algorithms.
   * @return An <code>AuthoDocument</code> created from the resulting merged content.
   * 
   * @throws MergeException If anything goes wrong during computation of the merged content 
   */
  private AuthorDocument mergeDocuments(
      URL originalURL, Reader originalReader, 
      URL newURL, Reader newReader, 
      DiffOptions options)
      throws MergeException {
    
    AuthorDocumentController2 leftAuthorDocumentController = null;
    AuthorDocumentController2 rightAuthorDocumentController = null;
    
    try {
      // Left holds the original content and right holds the new content. The left document is the
      // one edited and returned.
      leftAuthorDocumentController = (AuthorDocumentController2)
          new AuthorDocumentLoader(
              originalURL, originalReader, null)
          .getAuthorDocumentController();
      
      rightAuthorDocumentController = (AuthorDocumentController2)
          new AuthorDocumentLoader(
              newURL, newReader, null)
          .getAuthorDocumentController();
    } catch (IOException e) {
      // A read failure on either input ends the merge before any comparison.
      throw new MergeException(e);
    }
      
    
    // Accept all changes before merging
    acceptAllChanges(leftAuthorDocumentController);
    // Existing tracked changes on both sides are accepted first. The comparison then sees them as
    // plain content, and the markers added below are not mixed with older ones.
    acceptAllChanges(rightAuthorDocumentController);

    List<Difference> result = new ArrayList<Difference>();
    
    try {

      DiffAlgorithm diffTool = createDiffResult(
          leftAuthorDocumentController, rightAuthorDocumentController, options);
      
      result = diffTool.getDifferences();
      
    } catch (DiffException | CannotHandleException exc) {
      throw new MergeException(exc);
    }
    
    // Each difference is wrapped in a model entry. The raw List cast bridges the entry list to the
    // model's element type.
    DiffModel diffModel = new ListDiffModel(
        (List) result.stream()
          .map(ListDiffModel.Entry::new)
          .collect(Collectors.toList()));
    
    // The right controller is passed first and the left second. With RIGHT as the source side,
    // content is copied from the new document into the original.
    MergeController mergeController = new MergeController(
        diffModel, rightAuthorDocumentController, leftAuthorDocumentController);
    
    mergeController.setSourceSide(IntervalsPair.Side.RIGHT);
    
    // One timestamp is taken for the whole run, so every marker from this merge carries the same
    // date.
    final String changeDate = createChangeDate();
    // Use the same change date on both sides
    leftAuthorDocumentController.getChangeTrackingManager().setChangeDate(changeDate);
    rightAuthorDocumentController.getChangeTrackingManager().setChangeDate(changeDate);
    // Only the left side records tracked edits, so the author name is set there alone.
    leftAuthorDocumentController.getChangeTrackingManager().setAuthorName(changeAuthor);

    // Start change tracking
    leftAuthorDocumentController.setChangeTrackingActive(true);
    
    Map<Difference, MergeController.Promise> obsoleteDiffsToPromise = new LinkedHashMap<Difference, MergeController.Promise>();
    // Walks the differences from last to first, and the LinkedHashMap keeps that order. The
    // completions below therefore edit from the document end towards its start, and each edit
    // leaves the offsets of earlier pending differences unchanged.
    for (int i = result.size() - 1; i >= 0; i--) {
      Difference diff = result.get(i);
      
      // The check consults the model that earlier iterations have already pruned.
      if (MergeUtil.shouldCopy(diffModel, diff)) {
        // The source interval comes from the right (new) side and the target from the left
        // (original), matching the RIGHT source side.
        ContentInterval sourcePart = new ContentInterval(
            diff.getRightIntervalStart(), diff.getRightIntervalEnd());
        ContentInterval targetPart = new ContentInterval(
            diff.getLeftIntervalStart(), diff.getLeftIntervalEnd());

        MergeController.Promise promise = null;
        try {
          promise = mergeController.copyPromise(sourcePart, targetPart, false);
          obsoleteDiffsToPromise.put(diff, promise);
          // Differences covered by this copy leave the model, so later iterations do not see them.
          diffModel.removeDiffs(promise.copiedDiffs);
        } catch (BadLocationException exc) {
          throw new MergeException(exc);
        }
      }
    }
    
    // Runs once all promises are collected and before any of them completes.
    MergeUtil.processPromises(obsoleteDiffsToPromise);

    for (MergeController.Promise promise : obsoleteDiffsToPromise.values()) {
      try {        
        if(promise  != null){
          // Edits happen here while tracking is active on the left side, so they become tracked
          // changes.
          promise.completion.complete();
        }
      } catch (BadLocationException exc) {
        throw new MergeException(exc);
      }
    }

    // Stop change tracking
    leftAuthorDocumentController.setChangeTrackingActive(false);

    // Tracking is off again. The returned node is the left document, with the merge recorded as
    // tracked changes.
    return leftAuthorDocumentController.getAuthorDocumentNode();
  }
  /**
   * Set name of the author of change tracking markers.
   * 
   * @param name name of the author of the change tracking markers. If the name 
   * is null or empty, the default value "Auto Merger" will be set. If
   * the name does not contain as substring "Auto Merger" "[Auto Merger]" will be added.
   */
  @Override
  public void setNameOfAuthorOfChangeTrackingMarkers(String name) {
    // A null or empty name falls back to the default. Otherwise the default is appended in
    // brackets unless the name already contains it, ignoring case. "Reviewer" becomes "Reviewer
    // [Auto Merger]", while "auto merger bot" is kept as is.
    StringBuilder sb = new StringBuilder();
    if (name == null || name.isEmpty()) {
      sb.append("Auto Merger");
    } else {
      sb.append(name);
      if (!name.toLowerCase().contains(
          "Auto Merger".toLowerCase())) {
        sb.append(" [").append("Auto Merger")
            .append(']');
      }
    }
    this.changeAuthor = sb.toString();
  }

  /**
   * Create the change timestamp.
   * 
   * @return the change time as String.
   */
  protected String createChangeDate() {
    // Uses the current time at the call. Being protected, it can be overridden by a subclass to
    // supply another date.
    return ChangeTrackingDates.formatTimestamp(
        Calendar.getInstance().getTimeInMillis());
  }

  /**
   * Accept all changes of a document.
   * @param authorDocumentController Author Document Controller
   */
  private static void acceptAllChanges(AuthorDocumentController2 authorDocumentController) {
        
    HighlightManager highlightsManager = authorDocumentController.getAuthorComponent().getHighlightManager();
    // Copied into a new list, so addAll does not modify the list the highlighter returned.
    List<ReviewHighlight> changeGroup = new ArrayList<ReviewHighlight>(highlightsManager.getChangeHighlighter().getChangeMarkers());
    changeGroup.addAll(highlightsManager.getChangeHighlighter().getOtherChangeMarkers(false));
   
    // Only markers returned by getNonPairedMarkers are accepted.
    List<ReviewHighlight> nonPairedMarkers = ReviewChangeUtil.getNonPairedMarkers(authorDocumentController, changeGroup);
    for (int i = 0; i < nonPairedMarkers.size(); i++){
      ReviewHighlight entity = nonPairedMarkers.get(i);
      ReviewChangeUtil.acceptChange(authorDocumentController, entity, true);
    }
  }

  /**
   * Gets a diff algorithm which will compute the changes between the 
   * left and right document.
   * 
   * @param firstAuthorDocumentController                 Author document controller for the left side of diff algorithm.
   * @param secondAuthorDocumentController                Author document controller for the right side of diff algorithm.
   * @param options   Options for setting rules in diff algorithms.
   * 
   * @return The diff algorithm.
   */
  private static DiffAlgorithm createDiffResult(
      AuthorDocumentController firstAuthorDocumentController, 
      AuthorDocumentController secondAuthorDocumentController,
      DiffOptions options) {
    
    // Mappers that resolve offsets to the enclosing block
    OffsetMapper leftMapper =
        createBlockAwareMapper(firstAuthorDocumentController);
    OffsetMapper rightMapper =
        createBlockAwareMapper(secondAuthorDocumentController);
        
    AuthorDiffContentProvider leftEntityProvider = new AuthorDiffContentProvider(
        leftMapper, 
        (AuthorDocumentController2)firstAuthorDocumentController, 
        ro.dalvetec.exml.editor.indent.IndentOptions.forEditor(null));
    
    AuthorDiffContentProvider rightEntityProvider = new AuthorDiffContentProvider(
        rightMapper, 
        (AuthorDocumentController2)secondAuthorDocumentController, 
        ro.dalvetec.exml.editor.indent.IndentOptions.forEditor(null));
    
    // A null options argument is replaced by defaults.
    if (options == null) {
      options = new DiffOptions();
    }
    AbstractDocumentDiff diffAlgorithm = new AuthorDocumentDiff(
        );
    
    // The filter matches when the left offset lies inside one other entry and the right offset
    // inside a different one. Example: A spans left 10–20 and right 30–40, and B spans left 20–30
    // and right 40–50. For offsets 15 and 45, A covers the left and B the right, so the result is
    // true. It is false if one entry covers both offsets or if either side has no covering entry.
    DiffFilterFactory filterProvider = new DiffFilterFactory() {
  
        @Override
        public DiffFilter createFilter(final List<DiffEntry> entries) {
          return new DiffFilter() {
  
            @Override
            public boolean matches(DiffEntry diffEntry, int leftOffset, int rightOffset) {
              boolean isOverlapping = false;

              DiffEntry currEntryOverlapLeft = null;
              DiffEntry currEntryOverlapRight = null;
              for (DiffEntry currEntry : entries) {
                // The tested entry is skipped so it cannot count as overlapping itself.
                if (currEntry.equals(diffEntry)) {
                  // The entry for current offset has been found
                  continue;
                }
                int currEntryEndOffsetLeft = currEntry.getLeftIntervalEnd();
                // Intervals are start-inclusive and end-exclusive. When several entries cover an
                // offset, the last one visited wins.
                if (currEntry.getLeftIntervalStart() <= leftOffset
                    && leftOffset < currEntryEndOffsetLeft) {
                  currEntryOverlapLeft = currEntry;
                }
                int currEntryEndOffsetRight = currEntry.getRightIntervalEnd();
                if (currEntry.getRightIntervalStart() <= rightOffset 
                    && rightOffset < currEntryEndOffsetRight) {
                  currEntryOverlapRight = currEntry;
                }
                // Stops once both sides have a covering entry, or at the first entry ending beyond
                // both offsets. That early stop covers every relevant entry only when entries are
                // ordered by offset.
                if (
                    (currEntryOverlapLeft != null && currEntryOverlapRight != null) // We found overlapping diffs on both sides
                    || (leftOffset < currEntryEndOffsetLeft && rightOffset < currEntryEndOffsetRight) // We found an entry which is ahead of leftOffset on both sides
                ) {
                  break;
                }
              }
              if (currEntryOverlapLeft != null && currEntryOverlapRight != null 
                  && !currEntryOverlapLeft.equals(currEntryOverlapRight)) {
                // The matching entries are overlapping entries
                isOverlapping = true;
              }
  
              return isOverlapping;
            }
          };
        }
    };
    diffAlgorithm.setFilter(filterProvider);

    AuthorDocument leftAuthorDocument = 
        firstAuthorDocumentController.getAuthorDocumentNode();
    AuthorDocument rightAuthorDocument = 
        secondAuthorDocumentController.getAuthorDocumentNode();
        
    AuthorElementProvider leftElementProvider = new AuthorElementProvider(
        leftAuthorDocument, leftAuthorDocument.getSystemID());
    
    AuthorElementProvider rightElementProvider = new AuthorElementProvider(
        rightAuthorDocument, rightAuthorDocument.getSystemID());
    
    DiffInfo diffInfo = new DiffInfo(options);
    
    diffAlgorithm.setInputs(
        leftEntityProvider, 
        leftElementProvider, 
        rightEntityProvider, 
        rightElementProvider, 
        diffInfo);
    
    return diffAlgorithm;
  }

  /**
   * Create a block aware mapper.
   * 
   * @param documentController  The document controller.
   * 
   * @return the new block aware mapper.
   */
  private static OffsetMapper createBlockAwareMapper(
      final AuthorDocumentController documentController) {
    
    OffsetMapper mapper = new OffsetMapper() {
    
      @Override
      public int getEndOffset(int offset) {
        return 0;
      }
    
      @Override
      public int getContentEndOffset(int offset) {
        return 0;
      }
    
      @Override
      public int getStartOffset(int offset) {
        // -1 means no block was found or the offset could not be resolved. A resolution error is
        // logged, not thrown.
        int newPos = -1;
    
        try {
          AuthorNode node = documentController.getNodeAtOffset(offset);
          final AuthorNode block = findBlock(
              documentController, node);
          if (block != null) {
            newPos = block.getStartOffset();
          }
        } catch (BadLocationException e) {
          logger.error(e, e);
        }
    
        return newPos;
      }
    
      @Override
      public int getContentStartOffset(int offset) {
        int newPos = -1;
    
        try {
          AuthorNode node = documentController.getNodeAtOffset(offset);
          final AuthorNode block = findBlock(
              documentController, node);
          if (block != null) {
            // One past the block start: a block starting at 40 yields 41.
            newPos = block.getStartOffset() + 1;
          }
        } catch (BadLocationException e) {
          logger.error(e, e);
        }
    
        return newPos;
      }
    
      /**
       * Returns the root of the block that contains the given node.
       * @param node Node to check if there is a block parent.
   */
    private AuthorNode findBlock(AuthorDocumentController controller, AuthorNode node) {
        // The node itself counts. Otherwise the nearest ancestor that is displayed as a block,
        // lies in a table or is a list item is returned, and null if the root is reached with no
        // match. Recursion depth equals the node's depth.
        AuthorNode result = null;
        Styles styles =
                ((AuthorDocumentController2)controller).getAuthorComponent().getStyleManager().getStyles((AuthorDomNode) node);
        if ("block".equals(styles.getDisplay()) || styles.isInTable() || styles.isListItem()) {
          result = node;
        } else {
          AuthorNode parent = node.getParent();
          if (parent != null) {
            result = findBlock(controller, parent);
          }
        }
   
        return result;
      }
   
    };

    return mapper;
  }
  
  /**
   * Exception thrown by Diff on Merge operation.
   */
  public static class MergeException extends DiffException {

    /**
     * @param e Original exceptio that was catch.
     */
    public MergeException(Exception e) {
      // Keeps the cause and reuses its message, which may be null.
      super(e.getMessage(), e);
    }
    
  }

}
