package ro.dalvetec.exml.xmlrefactory.engine;

import java.util.Collections;

import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;

/**
 * Turns the errors of a refactoring run into the problems reported for it.
 */
public class RefactoringErrorContext {

  /**
   * The resource the errors are reported for when they have no location, may be <code>null</code>.
   */
  private final String systemId;

  /**
   * @param systemId The resource the errors are reported for when they have no location, may be
   * <code>null</code>.
   */
  public RefactoringErrorContext(String systemId) {
    this.systemId = systemId;
  }

  /**
   * @param e An error of the run.
   *
   * @throws ErrorListException Always: the error as a problem, placed where it happened.
   */
  public void handleException(Exception e) throws ErrorListException {
    DocumentPositionedInfo problem;
    SourceLocator locator = e instanceof TransformerException ? ((TransformerException) e).getLocator() : null;
    if (locator != null) {
      problem = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(),
          locator.getSystemId() != null ? locator.getSystemId() : systemId,
          Math.max(0, locator.getLineNumber()), Math.max(0, locator.getColumnNumber()));
    } else {
      problem = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(), systemId);
    }
    throw new ErrorListException(Collections.singletonList(problem));
  }
}
