/*
 * Matches the children of two DOM documents with a TreeMatcher built over the shared DiffInfo with
 * its flag set to false, then checks for cancellation.
 */
package ro.dalvetec.diff.dom.fast;

import org.w3c.dom.Document;

import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.dom.AbstractDocumentDiff;
import ro.dalvetec.diff.dom.TreeMatcher;
import ro.dalvetec.diff.factory.DiffInfo;

/**
 * The fast XML comparison: equal subtrees are matched by their hashes, the remaining nodes are
 * paired in document order with the first node of the same kind and name.
 */
public class FastXmlDiff extends AbstractDocumentDiff {

  /**
   * Constructor; the node differences are refined to words.
   */
  public FastXmlDiff() {
    super(true);
  }

  @Override
  protected void computeDiff(Document leftDoc, Document rightDoc, DiffInfo sharedDiffInfo) throws DiffException {
    // The false flag is the one difference from AuthorDocumentDiff, which passes true; a new
    // matcher per call keeps runs apart.
    new TreeMatcher(sharedDiffInfo, false).matchChildren(leftDoc, rightDoc);
    checkCanceled();
  }
}
