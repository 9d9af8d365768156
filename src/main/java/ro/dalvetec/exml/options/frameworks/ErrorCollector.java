package ro.dalvetec.exml.options.frameworks;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import ro.dalvetec.xml.transformer.SaxonErrorListener;

/**
 * Collects XSLT errors that occur for a currently processed framework.
 */
public class ErrorCollector implements ErrorListener {
  /**
   * Accumulated issues in the XSLT processing.
   */
  private List<FrameworkIssue> issues = new ArrayList<FrameworkIssue>();
  
  /**
   * Delegate that does the actual error listening. 
   */
  private SaxonErrorListener delegate;
  
  /**
   * Currently processed framework.
   */
  private FrameworkDescriptor framework;
  
  /**
   * Initializes the collector to listen for errors that occur while processing this framework.
   * 
   * @param framework The framework to process.
   */
  public void beginFramework(FrameworkDescriptor framework) {
    // Pending messages are flushed first, so they stay tagged with the framework that produced
    // them and not with the next one.
    flushIssues();
    this.framework = framework;
    // Each framework gets a new delegate, so its messages start empty.
    delegate = new SaxonErrorListener(null, "Saxon-HE", null);
  }
  
  /**
   * Flush accumulated issues in a more user friendly and consumable form.
   */
  private void flushIssues() {
    // Before the first beginFramework call there is no delegate and nothing to flush.
    if (delegate != null) {
      delegate
          .getMessages()
          .stream()
          .map(info -> new FrameworkIssue(framework.getUrl(), info))
          .forEach(issues::add);
    }
  }

  @Override
  public void warning(TransformerException exception) throws TransformerException {
    // This needs beginFramework to have run first; until then the delegate is null.
    delegate.warning(exception);
  }

  @Override
  public void error(TransformerException exception) throws TransformerException {
    delegate.error(exception);
  }

  @Override
  public void fatalError(TransformerException exception) throws TransformerException {
    delegate.fatalError(exception);
  }
  
  /**
   * @return Framework issues.
   */
  public List<FrameworkIssue> getIssues() {
    // Flushes the current framework's messages and returns the live internal list, not a copy.
    flushIssues();
    return issues;
  }
}
