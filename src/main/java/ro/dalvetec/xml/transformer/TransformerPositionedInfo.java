/*
 * A DocumentPositionedInfo that also carries the name of the processor that reported the problem
 * and optional exception details. Both values are also passed up to the parent: the name as the
 * engine name, and the details text through the parent's own setter.
 */
package ro.dalvetec.xml.transformer;

import ro.dalvetec.document.DetailedExceptionInfo;
import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * A problem reported by a transformer (XSLT, XQuery), with the processor that reported it.
 */
public class TransformerPositionedInfo extends DocumentPositionedInfo {

  /**
   * Fixed at construction. The same value is given to the parent as the engine name.
   */
  private final String processorName;
  private DetailedExceptionInfo detailedExceptionInfo;

  /**
   * @param severity The severity.
   * @param message The message.
   * @param systemID The document, may be <code>null</code>.
   * @param line The line, 1 based, 0 if not known.
   * @param column The column, 1 based, 0 if not known.
   * @param processorName The processor that reported the problem.
   */
  public TransformerPositionedInfo(int severity, String message, String systemID, int line,
      int column, String processorName) {
    super(severity, message, systemID, line, column);
    this.processorName = processorName;
    // The processor name doubles as the parent's engine name, so code reading only the parent type
    // still sees which processor it was.
    setEngineName(processorName);
  }

  /**
   * @return The processor that reported the problem.
   */
  public String getProcessorName() {
    return processorName;
  }

  /**
   * @param info The details of the problem (the stack trace of the transformation).
   */
  public void setDetailedExceptionInfo(DetailedExceptionInfo info) {
    this.detailedExceptionInfo = info;
    // This calls the other setDetailedExceptionInfo overload, which takes the details value rather
    // than a DetailedExceptionInfo. A null info passes null there as well, so the two stay
    // consistent.
    setDetailedExceptionInfo(info != null ? info.getDetails() : null);
  }

  /**
   * @return The details of the problem, may be <code>null</code>.
   */
  public DetailedExceptionInfo getDetailedExceptionInfo() {
    return detailedExceptionInfo;
  }
}
