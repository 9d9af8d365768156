package ro.dalvetec.xml.transformer;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.s9api.Location;
import net.sf.saxon.trace.ContextStackFrame;
import net.sf.saxon.trace.ContextStackIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.execution.StoppedByUserRuntimeException;
import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DetailedExceptionInfo;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.xslt.quickfix.AutoQuickFixSupport;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.validate.quickfix.ReportedSaxonError;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Error Listener for Saxon.
 * Facilitates error reporting; line number handling; transform recovery.
 *
 *
 */
public class SaxonErrorListener implements ErrorListener{

  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(SaxonErrorListener.class.getName());

  /**
   * Translator for various messages.
   */
  protected static final Translator TRANSLATOR = I18nManager.getTranslator();

  /**
   * The error messages that were found.
   */
  private List<DocumentPositionedInfo> messages = new ArrayList<DocumentPositionedInfo>() {

    /**
     * @see java.util.ArrayList#add(Object)
     */
    @Override
    public synchronized boolean add(DocumentPositionedInfo e) {
      // Equal entries are added only once, whether or not dedupeMessages is set.
      if(!contains(e)) {
        return super.add(e);
      }
      return false;
    }    
    
    /**
     * @see java.util.ArrayList#add(int, Object)
     */
    @Override
    public synchronized void add(int index, DocumentPositionedInfo element) {
      if(!contains(element)) {
        super.add(index, element);
      }
    }
    
  };

  /**
   * System id of this Error listener.
   */
  private String systemId;

  /**
   * Flag signaling that transform failed.
   */
	private boolean failed;
  /**
   * The name of the Saxon processor.
   */
	protected String processorName;

	/**
	 * The recover policy.
	 */
	private String recoverPolicy;
	
	/**
   * Signals that no recovery policy is applied.
   */
	private boolean strict;
	
  /**
   * Used for auto quick fix support when Saxon is in strict mode.
   */
  private AutoQuickFixSupport quickFixSupport;

  /**
   * Signals that duplicates should be avoided.
   */
	private boolean dedupeMessages;
	
  private static final String EXTENSION_DISABLED_MSG = "External function calls have been disabled";
  private static final String LOAD_FAILED_MSG = "Failed to load external Java class";
  private static final String JAVA_URI_PREFIX = "Q{java:";
  private static final String SECURE_PROCESSING_MSG = "can not be invoked when the XMLConstants.FEATURE_SECURE_PROCESSING feature is set to true";
  private static final String SAXON_HE_MSG = "not available under Saxon-HE";
  /**
   * Constructor.  
   * @param stylesheetName the name of the stylesheet file, for error reporting.
   * @param processorName the name of the Saxon processor used.
   * @param recoverPolicy the error recover policy.
   */
  public SaxonErrorListener(String stylesheetName, String processorName, String recoverPolicy) {
    this(stylesheetName, processorName, recoverPolicy, false);
  }

  /**
   * Constructor.  
   * @param stylesheetName the name of the stylesheet file, for error reporting.
   * @param processorName the name of the Saxon processor used.
   * @param recoverPolicy the error recover policy.
   * @param strict <code>true</code> to apply no recover policy.
   */
  public SaxonErrorListener(String stylesheetName, String processorName, String recoverPolicy, boolean strict) {
    this.systemId = stylesheetName;
    this.processorName = processorName;
    this.recoverPolicy = recoverPolicy;
    this.strict = strict;
    // Quick fixes are collected only in strict mode, only for Saxon-HE, PE or EE, and only when
    // the option is enabled.
    if(strict && ("Saxon-HE".equals(processorName) 
        || "Saxon-PE".equals(processorName) 
        || "Saxon-EE".equals(processorName))) {
      if(Options.getInstance().getBooleanProperty("xsl.auto.quick.fix.support.enabled")) {
        quickFixSupport = new AutoQuickFixSupport(stylesheetName);
      }
    }
  }

  /**
   * Set the error recover policy.
   * 
   * @param recoverPolicy The recover policy.
   */
  public void setRecoverPolicy(String recoverPolicy) {
    this.recoverPolicy = recoverPolicy;
  }

  /**
   * @return <code>true</code> if the operation is considered failed.
   */
  public boolean isFailed() {
    return failed;
  }

  /**
   * <code>ErrorListener</code> method called when a warning occurs.
   * @see javax.xml.transform.ErrorListener#warning(javax.xml.transform.TransformerException)
   */
  @Override
  public void warning(TransformerException te) throws TransformerException {
    // Maybe it is the OXYGEN stop request.
    boolean stop = false;
    boolean stopForDbg = false;
    if(te instanceof XPathException) {
        XPathException xPE = (XPathException)te;
        StructuredQName qName = xPE.getErrorCodeQName();
        if(qName != null) {
          String codeName = qName.getLocalPart();
          // OXYNOSTRM marks the run as failed and aborts with an unchecked exception carrying a
          // hint to enable streaming. OXYNOSTRM-DBG is dropped without being reported.
          if("OXYNOSTRM".equals(codeName)) {
            stop = true;
          } else if ("OXYNOSTRM-DBG".equals(codeName)) {
            stopForDbg = true;
          }
        }
    }
    if(stop || stopForDbg) {
      if(stop) {
        failed = true;
        throw new StreamingModeException((XPathException) te);
      }
      return;
    }
    boolean throwException = false;
    boolean reportError = true;
    String errRecoverPolicy = recoverPolicy;
    
    // In strict mode, and for validation or configuration problems, the recover policy is
    // bypassed. The warning is reported and not thrown.
    if( !strict && !(te instanceof ValidationException) && !(te instanceof TransformerConfigurationException)){
	    if(errRecoverPolicy == null){
	      // Without an explicit policy, Saxon 6.5.5 takes its policy from the options. Any other
	      // processor recovers with a warning.
	      if("Saxon6.5.5".equals(processorName)){
	        errRecoverPolicy = Options.getInstance().getStringProperty("saxon6.recover.policy");
	      } else{
	        errRecoverPolicy = "saxon.recover.with.warning";
	      }
	    }
	    if ("saxon.recover.silently".equals(errRecoverPolicy)) {
	      reportError = false;
	      throwException = false;
	    } else if ("saxon.do.not.recover".equals(errRecoverPolicy)) {
	      reportError = true;
	      throwException = true;
	    } else {
	      reportError = true;
	      throwException = false;
	    }
    }

    if(reportError){
      reportError(DocumentPositionedInfo.SEVERITY_WARN, te);
    } 
    if (throwException){
      throw new TransformerException(te);
    }
  }

  /**
   * Signals that an error occurred.
   * @see javax.xml.transform.ErrorListener#error(javax.xml.transform.TransformerException)
   */
  @Override
  public void error(TransformerException te) throws TransformerException{
    boolean throwException = false;
    boolean reportException = true;
    String errRecoverPolicy = recoverPolicy;
    // Severity 2 by default. Under a recovering policy it drops to 1. The strict and validation
    // paths report at 2 without throwing and without setting failed.
    int severity = DocumentPositionedInfo.SEVERITY_ERROR;
    if( !strict && !(te instanceof ValidationException) && !(te instanceof TransformerConfigurationException)){
	    if(errRecoverPolicy == null){
	      if("Saxon6.5.5".equals(processorName)){
	        //CApture the policy from the saxon 6.5x configuration
	        errRecoverPolicy = Options.getInstance().getStringProperty("saxon6.recover.policy");
	      } else if(TransformerProcessorUtil.isSaxonProcessor(processorName) ||
	          TransformerProcessorUtil.isSaxonVariant(processorName)){
	        errRecoverPolicy = "saxon.recover.with.warning";
	      }
	    }
	    // For XQuery any policy is discarded. The error is reported at severity 2 and rethrown.
	    if(TransformerProcessorUtil.isXQuery(processorName)) {
	      // For XQuery the recover policy is ignored
	      errRecoverPolicy = null;
	    }
	    if ("saxon.recover.silently".equals(errRecoverPolicy)) {
	      reportException = false;
	      throwException = false;
	    } else if ("saxon.do.not.recover".equals(errRecoverPolicy)) {
	      reportException = true;
	      throwException = true;
	      // Only the do-not-recover policy marks the run failed here. The same policy in warning()
	      // throws but does not set failed.
	      failed = true;
	    } else {
	      reportException = true;
	      if(errRecoverPolicy != null) {
	        severity = DocumentPositionedInfo.SEVERITY_WARN;
	        throwException = false;
	      } else if(TransformerProcessorUtil.isXQuery(processorName)) {
	        throwException = true;
	      }
	    }
    }
    if(reportException){
      reportError(severity, te);
    }
    if (throwException){
      throw new TransformerException(te);
    }
  }

  /**
   * <code>ErrorListener</code> method.
   * @see javax.xml.transform.ErrorListener#fatalError(javax.xml.transform.TransformerException)
   */
  @Override
  public void fatalError(TransformerException te) throws TransformerException {
    // Every fatal error marks the run failed and is reported at severity 3.
    failed = true;
    reportError(DocumentPositionedInfo.SEVERITY_FATAL, te);

    if (LOG.isDebugEnabled()) {
      // The message can contain URLs, so passwords are filtered before logging.
      LOG.debug(URLUtil.filterPasswords(te.getMessage()), te);
    }

    //A user stop is signaled by a StoppedByUserRuntimeException,
    //which is propagated further
    if (te.getException() instanceof StoppedByUserRuntimeException) {
      // Only a user stop is rethrown. Other fatal errors are only recorded here.
      throw te;
    }

  }


	  /**
	   * Report the error.
	   * @param severity the severity.
	   * @param te the exception whose information will be reported.
	   */
	  public void reportError(int severity, TransformerException te) {
	    // With dedupeMessages set, an exception whose message text matches a stored message is
	    // dropped before any processing.
	    if(dedupeMessages) {
	      // Only add if error is not already reported
	      boolean alreadyReported = false;
        for (Iterator<DocumentPositionedInfo> iterator = messages.iterator(); iterator.hasNext();) {
          DocumentPositionedInfo dpi = iterator.next();
          if(Equaler.verifyEquals(dpi.getMessage(), te.getMessage())) {
            alreadyReported = true;
          }
        }
        if(alreadyReported) {
          return;
        }
	    }

	    TransformerPositionedInfo dpi = TransformerPositionedInfoFactory.fromException(te, systemId, severity, processorName);
	    attachStackTrace(te, dpi);
	    decorateMessage(dpi);
	    // A quick-fix problem is registered only for a message not already in the list, so a
	    // repeated error yields one fix.
	    if(quickFixSupport != null && !messages.contains(dpi)) {
	      if(te instanceof XPathException) {
	        XPathException xpe = (XPathException) te;
	        String quickFixCode = null;
	        if(xpe.getErrorCodeQName() != null) {
	          quickFixCode = xpe.getErrorCodeQName().getLocalPart();
	        }
	        String message = xpe.getMessage();
	        Location l = xpe.getLocator();
	        int line = dpi.getLine();
	        int column = dpi.getColumn();
	        // Auto quick fix uses 0 based positions
	        if(column > 1) {
	          column --;
	        }
	        ReportedSaxonError rse =  
	            new ReportedSaxonError(quickFixCode, message, line, column, l);
	        quickFixSupport.addProblem(dpi, rse);
        }
      }
      messages.add(dpi);
    }

	  /**
	   * Add the message
	   * @param dpi the document position info to add.
	   */
	  public void addMessage(DocumentPositionedInfo dpi) {
      if(dedupeMessages) {
        // Only add if error is not already reported
        boolean alreadyReported = false;
        for (Iterator<DocumentPositionedInfo> iterator = messages.iterator(); iterator.hasNext();) {
          DocumentPositionedInfo tmpDPI = iterator.next();
          if(Equaler.verifyEquals(tmpDPI.getMessage(), dpi.getMessage())) {
            alreadyReported = true;
            break;
          }
        }
        if(alreadyReported) {
          return;
        }
	    }
    messages.add(dpi);
  }

  /**
   * Update the DPI to include more details in the description.
   * 
   * @param dpi the position info to update.
   */
  public void decorateMessage(DocumentPositionedInfo dpi){
    String message = dpi.getMessage();

    if (message == null) return;
            
    // Messages about features missing in Saxon-HE get no hint.
    if (message.contains(SAXON_HE_MSG)) {
      // Saxon HE - do not add text
      return;
    }
    
    if (isExtensionMessage(message)) {
      String paramText  = TRANSLATOR.getString("Allow_extension_functions_outside_frameworks");
      String hint = MessageFormat
          .format(TRANSLATOR.getString("Extension_functions_disabled_hint"), paramText);
      String before = " ";
      // For example, "X" becomes "X. hint" and "X." becomes "X. hint".
      if (!message.endsWith(".")) {
        before = "." + before;
      }
      // Always add the message details at the end.
      message = message + before + hint;
      dpi.setMessage(message);
    }
  }
  
  /**
   * Check if this is an message about extension functions
   * @param message
   * @return true if this is an extension function messages 
   */
  private boolean isExtensionMessage(final String message) {
    // Message is about calling extension functions and their current support is disabled
    if (message.contains(EXTENSION_DISABLED_MSG)) {
      return true;
    }
    // Message is complaining about not being able to load external class and is applicable to the case
    boolean mightLoadExtern = false;
    // Xalan reports blocked calls through the secure-processing text. Other engines name the load
    // failure or a java: URI.
    if ("Xalan".equals(processorName)) {
      mightLoadExtern = message.contains(SECURE_PROCESSING_MSG);
    } else {
      mightLoadExtern = message.contains(LOAD_FAILED_MSG) || message.contains(JAVA_URI_PREFIX);
    }
    return mightLoadExtern && extensionCallsAllowed();
  }
  
  /**
   * Checks the extension function calls policy for the current stylesheet.
   * @return true if extension function calls are not allowed for the current stylesheet.
   */
  private boolean extensionCallsAllowed() {
    // Despite the name, this returns true when the policy refuses extension calls for systemId.
    // For Xalan the engine switch is always on, so only the location and the global option decide.
    final boolean enabled;
    if ("Xalan".equals(processorName)) {
      enabled = true;
    } else if ("Saxon6.5.5".equals(processorName)) {
      enabled = Options.getInstance().getBooleanProperty("saxon6.allow.calls.on.extension.functions");
    } else if (TransformerProcessorUtil.isXQuery(processorName)) {
      enabled = Options.getInstance().getBooleanProperty("xquery.allow.calls.on.extension.functions");
    } else {
      enabled = Options.getInstance().getBooleanProperty("saxon8.allow.calls.on.extension.functions");
    }
    return !ExtensionFunctionPolicy.isExtensionAllowed(enabled, systemId, false);
  }
  
  /**
   * Attaches the stack trace at the given DPI.
   * 
   * @param te The exception with the stack trace.
   * @param dpi The DPI.
   */
  protected void attachStackTrace(TransformerException te, TransformerPositionedInfo dpi){
    if (te instanceof XPathException) {
      XPathException xPE = (XPathException)te;
      XPathContext xPathContext = xPE.getXPathContext();
      if (xPathContext != null) {
        ContextStackIterator iterator=
            new ContextStackIterator(xPathContext);
        final StringWriter writer = new StringWriter();
        ContextStackFrame frame;
        while (iterator.hasNext()) {
            frame = iterator.next();
            // Each Saxon stack frame prints through this adapter, which appends one line per
            // message to the shared writer.
            frame.print(new net.sf.saxon.lib.Logger() {

              @Override
              public void println(String message, int level) {
                writer.write(message + "\n");
              }
              
              @Override
              public StreamResult asStreamResult() {
                  return new StreamResult(writer);
              }
            });
        }
        String stackTrace = writer.toString();
        // A trace is attached only when at least one frame printed something.
        if (stackTrace.length() > 0) {
          String completeMessage = "XSLT Stack Trace:\n"
              + stackTrace;

          DetailedExceptionInfo dei = new DetailedExceptionInfo(completeMessage, null, te.getMessage());
          dpi.setDetailedExceptionInfo(dei);
        }
      }
    }
  }

  /**
   * Get the error messages.
   *
   * @return The list of error messages.
   */
  public List<DocumentPositionedInfo> getMessages() {
    // Returns the live list, so changes by the caller affect later reporting and deduplication.
    return messages;
  }

  /**
   * Set dedupe messages option
   * 
   * @param dedupe <code>true</code> to avoid duplicates.
   */
  public void setDedupeMessages(boolean dedupe) {
    this.dedupeMessages = dedupe;
  }

  /**
   * Set whether listener considers an operation as failed.
   * 
   * @param failed The status of the transformation.
   */
  public void setFailed(boolean failed) {
    this.failed = failed;
  }

	
  /**
   * Signals that a command that requires the stylesheet
   * compilation in streaming mode has been invoked but 
   * the streaming mode is disabled in Saxon options.
   */
  private static class StreamingModeException extends RuntimeException {
    
    /**
     * Constructor.
     * 
     * @param cause The initial XPath exception.
     */
    public StreamingModeException(XPathException cause) {
      // Unchecked, so it can leave warning() without being wrapped as a TransformerException.
      super(buildMessage(cause), cause);
    }

    /**
     * Assemble the detailed message.
     * 
     * @param cause The initial XPath exception.
     * 
     * @return The detailed message.
     */
    private static String buildMessage(XPathException cause) {
      String addMessage = MessageFormat.format(TRANSLATOR.getString("Enable_streaming_mode__message"), 
          TRANSLATOR.getString("Enable_streaming_mode"));
      // Produces the Saxon message, then ". ", then the translated hint.
      return cause.getMessage() + ". " + addMessage;
    }
  }
}
