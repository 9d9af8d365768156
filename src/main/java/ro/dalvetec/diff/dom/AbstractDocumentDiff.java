package ro.dalvetec.diff.dom;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import ro.dalvetec.diff.DiffContainer;
import ro.dalvetec.diff.DiffRefiner;
import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.dom.input.DocumentInput;
import ro.dalvetec.diff.dom.input.SyntaxDocumentInput;
import ro.dalvetec.diff.factory.CannotHandleException;
import ro.dalvetec.diff.factory.DiffAlgorithm;
import ro.dalvetec.diff.factory.DiffAlgorithmFactory;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.processing.EntryFilter;
import ro.dalvetec.diff.processing.PostProcessor;
import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.diff.ui.files.TextContainer;
import ro.dalvetec.document.SyntaxDocumentBase;

/**
 * Abstract class for compare two XML documents.
 */
public abstract class AbstractDocumentDiff extends DiffAlgorithm implements DiffTarget {

  private static final Logger logger = LoggerFactory.getLogger(AbstractDocumentDiff.class.getName());

  /**
   * Diff and processing parameters.
   */
  private DiffInfo diffInfo;

  /**
   * The left target of the diff.
   */
  protected DiffContainer leftTarget;

  /**
   * The right target of the diff.
   */
  protected DiffContainer rightTarget;

  /**
   * The input of the algorithm.
   */
  private DocumentInput leftInput;
  /**
   * The input of the algorithm.
   */
  private DocumentInput rightInput;

  /**
   * The left document.
   */
  private Document leftDocument;

  /**
   * The right document.
   */
  private Document rightDocument;

  /**
   * flag used for the refine step of the algorithm
   */
  private boolean refineResult;

  /**
   * Optional post processor.
   */
  private PostProcessor postProcessor;
  
  /**
   * Optional filter for result.
   */
  private EntryFilter filter;
  
  /**
   * Creates an instance of this diff algorithm.
   *
   * @param refineResult Flag used for the refine step of the algorithm
   */
  public AbstractDocumentDiff(boolean refineResult) {
    // When set, the matcher's entries are passed through DiffRefiner in performDiff.
    this.refineResult = refineResult;
  }

  /**
   * Sets the documents to compare.
   */
  @Override
  public void setDocuments(
    SyntaxDocumentBase leftDocument,
    String leftLabel,
    SyntaxDocumentBase rightDocument,
    String rightLabel,
    DiffInfo diffInfo
  ) {
    // A null document leaves its input and target null. performDiff reads both inputs, so both
    // documents must be given before it runs.
    DocumentInput docInput1 = null;
    TextContainer tContainer1 = null;
    if (leftDocument != null) {
      docInput1 = new SyntaxDocumentInput(leftDocument, leftLabel);
      tContainer1 = new TextContainer(leftDocument);
    }
    DocumentInput docInput2 = null;
    TextContainer tContainer2 = null;
    if (rightDocument != null) {
      docInput2 = new SyntaxDocumentInput(rightDocument, rightLabel);
      tContainer2 = new TextContainer(rightDocument);
    }
    setInputs(tContainer1, docInput1, tContainer2, docInput2, diffInfo);
  }

  /**
   * Sets the targets and the inputs of the diff.
   */
  @Override
  public void setInputs(
      DiffContainer leftTarget,
      DocumentInput docInput1,
      DiffContainer rightTarget,
      DocumentInput docInput2,
      DiffInfo diffInfo) {
    super.setInputs(leftTarget, docInput1, rightTarget, docInput2, diffInfo);
    this.leftInput = docInput1;
    this.rightInput = docInput2;
    this.leftDocument = null;
    this.rightDocument = null;
    this.diffInfo = diffInfo;
    this.leftTarget = leftTarget;
    this.rightTarget = rightTarget;
  }
  
  /**
   * Loads and hashes both documents, then computes the differences.
   */
  @Override
  public List<DiffEntry> performDiff() throws DiffException, CannotHandleException {
    // Records which document is being processed, so an IOException reports the side that failed.
    String docName = null;
    List<DiffEntry> result = new ArrayList<DiffEntry>();
    DiffInfo sharedDiffInfo = diffInfo;
    try {
      DomHasher hasher = new DomHasher();
      docName = leftInput.getName();
      
      // Hash the first document
      if (leftDocument == null) {
        leftDocument = leftInput.loadDocument(sharedDiffInfo, this);
      }
      // hashTree stores the root hash on the document, where haveSameHash reads it.
      hasher.hashTree(leftDocument, sharedDiffInfo);
      checkCanceled();

      docName = rightInput.getName();

      // Hash the second document
      if (rightDocument == null) {
        rightDocument = rightInput.loadDocument(sharedDiffInfo, this);
      }
      hasher.hashTree(rightDocument, sharedDiffInfo);
      checkCanceled();
      setProgress(5);

      if (logger.isDebugEnabled()) {
        logger.debug("Hashes computed !!! Same hash : " + DomNodes.haveSameHash(leftDocument, rightDocument));
      }

      // Equal hashes alone are not trusted; areEqual confirms them, so a hash collision cannot
      // hide a difference. Equal documents return an empty result.
      if ((!DomNodes.haveSameHash(leftDocument, rightDocument)
          || !DomNodes.areEqual(leftDocument, rightDocument, sharedDiffInfo))) {
        // The subclass diff runs on both documents before the matcher builds entries from them.
        computeDiff(leftDocument, rightDocument, sharedDiffInfo);
        DomDiffMatcher matcher = new DomDiffMatcher(leftDocument, rightDocument, leftTarget, rightTarget, sharedDiffInfo, this);
        result = matcher.computeDiff();

        if (refineResult) {
          result = DiffRefiner.refine(result, sharedDiffInfo, leftTarget, rightTarget, true, this, null, filter, null);
        }
      }
      // The post processor also runs on an empty result, but only when neither target is empty.
      if(postProcessor != null && 
          !leftTarget.isEmpty() &&
          !rightTarget.isEmpty() ) {
        result = postProcessor.process(result, leftTarget, rightTarget);
      }
      setProgress(100);
    } catch (DiffException ex) {
      if (logger.isDebugEnabled()) logger.debug(ex, ex);
      throw ex;
    } catch (IOException ex) {
      if (logger.isDebugEnabled())logger.debug(ex, ex);
      // I/O failures become CannotHandleException carrying the document name. Location errors are
      // wrapped as DiffException.
      throw new CannotHandleException(ex.getMessage(), docName);
    } catch (BadLocationException ex) {
      if (logger.isDebugEnabled())logger.debug(ex, ex);
      throw new DiffException(ex.getMessage(), ex);
    }
    return result;
  }

  /**
   * Throw an exception suggesting the fallback algorithm
   * @throws DiffException
   */
  protected final void throwAlgorithmError() throws DiffException {
    // The fallback can be -1, in which case the second message argument is null.
    int fallbackMode = DiffAlgorithmFactory.getFallbackMode(getMode());
    throw new DiffException(
        MessageFormat.format(
            Messages.getString(
                "Diff_change_algorithm_message"
            ), 
            new Object [] {
                DiffAlgorithmFactory.getModeNameByIndex(getMode()), 
                DiffAlgorithmFactory.getModeNameByIndex(fallbackMode) 
            }
        ) 
    );
  }
  
  /**
   * Compute the diffs between the 2 DOMs
   * @param leftDoc - left DOM document
   * @param rightDoc - right DOM document
   * @param sharedDiffInfo - DiffInfo to be used
   */
  protected abstract void computeDiff(
      Document leftDoc,
      Document rightDoc,
      DiffInfo sharedDiffInfo) throws DiffException;

  /**
   * Sets the optional post processor.
   */
  @Override
  public void setPostProcessor(PostProcessor postProcessor) {
    this.postProcessor = postProcessor;
  }
  
  /**
   * Releases the targets, the documents and the diff info.
   */
  @Override
  public void dispose() {
    // Clearing the documents makes the next performDiff reload them. The inputs, post processor
    // and filter are kept.
    leftTarget = null;
    rightTarget = null;
    leftDocument = null;
    rightDocument = null;
    diffInfo = null;
  }

  /**
   * Property used to get the left XML document.
   * @return The left XML document.
   */
  public Document getLeftDocument() {
    return leftDocument;
  }
  
  /**
   * Sets the optional filter for the result.
   */
  public void setFilter(EntryFilter entryFilter) {
    this.filter = entryFilter;
  }

}
