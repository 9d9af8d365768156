package ro.dalvetec.exml.validate.scanners.markdown;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.document.DPIDetailedExceptionUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.markdown2.MarkdownToDitaConverter;
import ro.dalvetec.exml.validate.scanners.BaseScanner;
import ro.dalvetec.exml.validate.ValidationResult;
import ro.dalvetec.exml.validate.scanners.sch.SchematronScanner;
import ro.dalvetec.security.AccessControlException;
import ro.dalvetec.security.Sandbox;

/**
 * Markdown "scanner".
 * 
 * Converts the Markdown document and applies Schematron rules on the result
 * through an internal SchematronScanner.
 */
public class MarkdownScanner extends BaseScanner {
  /**
   * Logger
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(MarkdownScanner.class.getName());
	/**
	 * Markdown conversion type passed to the constructor. 
	 */
	private MarkdownType conversionType;
	/**
	 * Schematron Scanner.
	 */
  private SchematronScanner schematronScanner;
  /**
   * Enable fast mode.
   */
  private boolean fastMode = false;
	/**
	 * Enable ID prefixing.
	 */
  private boolean prefixEnabled = true;
	
  /**
   * Constructor.
   * 
   * @param conversionType One of the {@link MarkdownType}
   * @param schematron The schematron.
   * @param fastMode Fast mode.
   * @param prefixEnabled Enable prefixing of error messages with the conversion display name (e.g "[Markdown as DITA] "). 
   */
  public MarkdownScanner(MarkdownType conversionType, InputSource schematron, boolean fastMode,
      boolean prefixEnabled) {
    // The delegated constructor creates the anonymous SchematronScanner. That scanner reads
    // fastMode on each call, so the value set below still takes effect.
    this(conversionType, schematron);
    this.fastMode = fastMode;
    this.prefixEnabled = prefixEnabled;
  }
  
  /**
   * Constructor.
   * 
   * @param conversionType One of the {@link MarkdownType}
   * @param systemId systemId
   * @param schPhase Schematron phase.
   * @param schVariables Schematron variables.
   */
  public MarkdownScanner(MarkdownType conversionType, final String systemId, String schPhase, String[] schVariables) {
    this.conversionType = conversionType;
    InputSource inputSource = new InputSource(systemId);
    if (schPhase != null) {
      schematronScanner = new SchematronScanner(inputSource, schPhase, schVariables);
    } else {
      // This branch builds a plain SchematronScanner, so the fast mode limit does not apply to
      // scanners built by this constructor.
      schematronScanner = new SchematronScanner(inputSource, true, false, schVariables);
    }
  }

	/**
	 * Constructor based on a Schematron {@link InputSource}.
	 * @param conversionType One of the {@link MarkdownType}
   * @param schematron Schematron
	 */
	public MarkdownScanner(MarkdownType conversionType, InputSource schematron) {
	  this.conversionType = conversionType;
    schematronScanner =
        new SchematronScanner(schematron) {
          // In fast mode the limit is 6 instead of the inherited one. This is checked on every
          // call.
          @Override
          public long getErrorLimit() {
            if (fastMode) {
              // Fast mode uses a low limit.
              return FAST_MODE_LIMIT;
            } else {
              return super.getErrorLimit();
            }
          }
        };
  }

  /**
   * Error limit used in fast mode.
   */
  private static final long FAST_MODE_LIMIT = 6;

  /**
   * Constructor without a Schematron.
   */
	public MarkdownScanner() {
	  
	}

  @Override
	protected long getErrorLimit() {
		// Without a Schematron, the limit is 0.
		return schematronScanner != null ? schematronScanner.getErrorLimit() : 0;
	}
	
  @Override
	protected List<DocumentPositionedInfo> validate(final String systemID, final Reader reader, int blockSize, int errorLimit) {
	  List<DocumentPositionedInfo> toRet = new LinkedList<DocumentPositionedInfo>();
	  if(schematronScanner != null){
	    try {
        // The conversion runs with all permissions, and the reader is consumed inside it. I/O
        // failures come out wrapped in PrivilegedActionException and are handled as one problem
        // below.
        String convertedMarkdown = Sandbox.runWithAllPerms(new PrivilegedExceptionAction<String>() {
          @Override
          public String run() throws Exception {
            try {
              // HTML is rendered and DITA is converted. Any other value, including null, raises an
              // IOException, which is reported as a problem.
              if (conversionType == MarkdownType.HTML) {
                return MarkdownToDitaConverter.getInstance()
                    .renderHtmlAt(IOUtil.read(reader).toString(), true, systemID);
              } else if (conversionType == MarkdownType.DITA) {
                return MarkdownToDitaConverter.getInstance().convertDocument(
                        IOUtil.read(reader).toString(), false, false, true, systemID);
              } else {
                throw new IOException("Unsupported conversion type: " + conversionType);
              }
            } catch (IOException e) {
              // Wrapped so that the cause is reported as a validation problem
              throw new PrivilegedActionException(e);
            }
          }
        });
	      
	      if (LOGGER.isDebugEnabled()) {
          LOGGER.info("Apply Schematron on: " + convertedMarkdown);
	      }
          
	      // A null conversion result skips the Schematron pass and adds no problem.
	      if (convertedMarkdown != null) {
	        ValidationResult markdownPassResult = 
	            schematronScanner.scan(systemID, new StringReader(convertedMarkdown), blockSize, errorLimit);
	        
	        // Only the errors of the Schematron pass are copied; its warnings are not.
	        if (markdownPassResult.getErrors() != null) {
	          toRet.addAll(markdownPassResult.getErrors());
	        }
	      }
	    } catch (PrivilegedActionException | AccessControlException e) {
        // The message comes from the wrapped cause (such as the IOException) when there is one,
        // otherwise from the exception itself. The problem has severity 2 and no position.
        String message = null;
        Throwable cause = e.getCause();
        if (cause != null) {
          message = cause.getMessage();
        } else {
          message = e.getMessage();
        }
        DocumentPositionedInfo lastError = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, message);
        if (cause != null) {
          DPIDetailedExceptionUtil.computeAndAttachDetailedMessageToDPI(cause, lastError);
        }
	      toRet.add(lastError);
	      
	      if (LOGGER.isDebugEnabled()) {
	        LOGGER.debug(e, e);
	      }
      }
	  } else if(errorLimit == 1){
	    // Without a Schematron, this problem is added only when the error limit is 1. For any
	    // other limit the result is empty, and so null.
	    DocumentPositionedInfo dpi = new DocumentPositionedInfo(
          DocumentPositionedInfo.SEVERITY_ERROR,
          bundle.getString("Markdown_no_schematron_associated"), systemID);
	    dpi.setEngineName("oXygen");
      toRet.add(dpi);
	  }

	  // Runs on every problem, including the conversion failure and the missing-Schematron
	  // message.
	  prefixMessages(toRet);

    // An empty list is returned as null.
    if(toRet.isEmpty()) {
      toRet = null;
    }
		return toRet;
	}

  /**
   * Prefixes the messages of the given problems with the display name of the conversion type,
   * unless they already start with it.
   *
   * @param problems Problems to prefix.
   */
  private void prefixMessages(List<DocumentPositionedInfo> problems) {
    // For example, "[Markdown as DITA] ". The startsWith check means running this again on the
    // same problems does not add the prefix twice. Null messages are left as they are.
    if (prefixEnabled && conversionType != null) {
      // The prefix distinguishes HTML from DITA problems
      String idPrefix = "[" + conversionType.getDisplayName() + "] ";
      for (DocumentPositionedInfo currentProblem : problems) {
        String currentMessage = currentProblem.getMessage();
        if (currentMessage != null && !currentMessage.startsWith(idPrefix)) {
          currentProblem.setMessage(idPrefix + currentMessage);
        }
      }
    }
  }
  
	/**
	 * Hook method
	 *
	 * @see ro.dalvetec.exml.validate.AbstractMarkdownScanner#getName()
	 */
	@Override
	protected String getName() {
		return "Markdown Schematron Validator";
	}
  
  /**
   * 
   * @param prefixEnabled Enable prefixing of error messages with the conversion display name (e.g "[Markdown as DITA] "). 
   */
	public void setPrefixEnabled(boolean prefixEnabled) {
	  this.prefixEnabled = prefixEnabled;
	}
}
