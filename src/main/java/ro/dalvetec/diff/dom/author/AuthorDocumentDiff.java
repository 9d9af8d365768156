/*
 * Matches the children of two DOM documents with a TreeMatcher built over the shared DiffInfo,
 * then checks for cancellation.
 */
package ro.dalvetec.diff.dom.author;

import org.w3c.dom.Document;

import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.dom.AbstractDocumentDiff;
import ro.dalvetec.diff.dom.TreeMatcher;
import ro.dalvetec.diff.factory.DiffInfo;

/**
 * The XML comparison of two Author documents: their DOM views are matched as by the accurate
 * XML comparison, the differences are Author offsets.
 */
public class AuthorDocumentDiff extends AbstractDocumentDiff {

  /**
   * Constructor; the differences are refined to words.
   */
  public AuthorDocumentDiff() {
    super(true);
  }

  @Override
  protected void computeDiff(Document leftDoc, Document rightDoc, DiffInfo sharedDiffInfo) throws DiffException {
    // The true flag is the one difference from FastXmlDiff, which passes false here; a new matcher
    // is made on each call, so no matching state carries over between runs.
    new TreeMatcher(sharedDiffInfo, true).matchChildren(leftDoc, rightDoc);
    checkCanceled();
  }
}
