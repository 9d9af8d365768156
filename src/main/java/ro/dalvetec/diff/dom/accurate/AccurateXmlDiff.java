/*
 * Runs the accurate XML matching. TreeMatcher in similarity mode pairs the two documents' nodes,
 * starting from the document nodes themselves, and leaves the result in each node's MatchPartner.
 */
package ro.dalvetec.diff.dom.accurate;

import org.w3c.dom.Document;

import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.dom.AbstractDocumentDiff;
import ro.dalvetec.diff.dom.TreeMatcher;
import ro.dalvetec.diff.factory.DiffInfo;

/**
 * The accurate XML comparison: equal subtrees are matched by their hashes, each remaining node is
 * paired with the most similar node of the same kind and name (by the share of equal children).
 */
public class AccurateXmlDiff extends AbstractDocumentDiff {

  /**
   * Constructor; the node differences are refined to words.
   */
  public AccurateXmlDiff() {
    super(true);
  }

  @Override
  protected void computeDiff(Document leftDoc, Document rightDoc, DiffInfo sharedDiffInfo) throws DiffException {
    new TreeMatcher(sharedDiffInfo, true).matchChildren(leftDoc, rightDoc);
    // Cancellation is checked only after the whole tree has been matched.
    checkCanceled();
  }
}
