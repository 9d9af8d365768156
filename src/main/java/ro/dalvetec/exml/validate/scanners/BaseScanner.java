/*
 * Scanning goes through scan, which either reports the unavailable message or runs the validate
 * hook inside Sandbox with the flags from getPriority, turning a failure or a refused permission
 * into one error problem. toResult then stamps each problem with the engine name and a shared
 * ValidationDescription and sorts it into errors or warnings by severity. Subclasses change
 * behaviour by overriding the hook and the chained getters: getPriority calls getErrorLimit, which
 * calls getBufferSize, and getEngineId goes through getEngineName and getScannerName to getName.
 * The base hook checks well-formedness.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.IOException;
import java.io.Reader;
import java.security.AccessControlException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.DPIDetailedExceptionUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.ValidationDescription;
import ro.dalvetec.exml.validate.ErrorScanResult;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ValidationResult;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.security.Sandbox;

/**
 * The common base of the error scanners. The public {@link #scan(String, Reader, int, int)} runs
 * the {@link #validate(String, Reader, int, int)} hook in the sandbox, with the permission flags of
 * {@link #getPriority()}, reports a refused access with the scanner's message, marks the problems
 * with the engine name and the validation description, and splits them into errors and warnings.
 * <p>
 * Used alone it checks that an XML document is well-formed (Xerces).
 */
public class BaseScanner implements ErrorScanner {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(BaseScanner.class.getName());

  /**
   * Localized messages.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * Localized messages (the same translator as {@link #messages}).
   */
  protected static final Translator bundle = messages;

  /**
   * <code>true</code> to report {@link #getUnavailableMessage()} instead of validating when the
   * engine is not available.
   */
  protected boolean useAvailabilityCheck = false;

  /**
   * <code>true</code> if the scanner comes from a schema detected in the document.
   */
  private boolean fromDetectedSchema = false;

  /**
   * Validates the document.
   *
   * @see ErrorScanner#scan(String, Reader, int, int)
   */
  @Override
  public ValidationResult scan(final String systemID, final Reader reader, final int checkTarget,
      final int optionsBitSet) {
    List<DocumentPositionedInfo> problems = null;
    // The availability check runs only when a subclass turns useAvailabilityCheck on; with the
    // base getUnavailableMessage, which returns null, validation always runs.
    String unavailable = useAvailabilityCheck ? getUnavailableMessage() : null;
    if (unavailable != null) {
      problems = new ArrayList<DocumentPositionedInfo>();
      // The engine is not run at all; the message becomes one error problem for the document.
      problems.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, unavailable, systemID));
    } else {
      try {
        // The cast gives the lambda the PrivilegedExceptionAction type; the hook's list, possibly
        // null, comes back as it is.
        problems = Sandbox.runWithPerms(getPriority(),
            (PrivilegedExceptionAction<List<DocumentPositionedInfo>>) () -> validate(systemID, reader,
                checkTarget, optionsBitSet));
      } catch (PrivilegedActionException e) {
        // The wrapped exception holds the real failure and its message becomes the problem text;
        // the wrapper itself is used when it has no cause.
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        problems = new ArrayList<DocumentPositionedInfo>();
        problems.add(toProblem(cause, cause.getMessage(), systemID));
      } catch (AccessControlException e) {
        problems = new ArrayList<DocumentPositionedInfo>();
        // A permission refused during the run lands here and gets a message chosen by the kind of
        // permission.
        problems.add(toProblem(e, getDeniedMessage(e), systemID));
      }
    }
    // Every path, the failures above included, ends in toResult, so the engine name and
    // description are always filled in.
    return toResult(problems, systemID);
  }

  /**
   * @param problems The problems found, <code>null</code> if none.
   * @param systemID The system ID of the document.
   *
   * @return The result: the problems, split into errors and warnings.
   */
  private ValidationResult toResult(List<DocumentPositionedInfo> problems, String systemID) {
    List<DocumentPositionedInfo> errors = new ArrayList<DocumentPositionedInfo>();
    List<DocumentPositionedInfo> warnings = new ArrayList<DocumentPositionedInfo>();
    if (problems != null) {
      // One description per scan, shared by all its problems.
      ValidationDescription description = createDescription(systemID);
      for (DocumentPositionedInfo dpi : problems) {
        // Names and descriptions set by the hook are kept; only missing ones are filled.
        if (dpi.getEngineName() == null) {
          dpi.setEngineName(getEngineName());
        }
        if (dpi.getOperationDescription() == null) {
          dpi.setOperationDescription(description);
        }
        // Severities at or above SEVERITY_ERROR count as errors; lower ones, such as warnings, go
        // to warnings.
        if (dpi.getSeverity() >= DocumentPositionedInfo.SEVERITY_ERROR) {
          errors.add(dpi);
        } else {
          warnings.add(dpi);
        }
      }
    }
    // With no problems the result's problem list is null, while the errors and warnings lists are
    // always set, possibly empty.
    ErrorScanResult result = new ErrorScanResult(problems == null || problems.isEmpty() ? null : problems);
    result.setErrors(errors);
    result.setWarnings(warnings);
    return result;
  }

  /**
   * @param t The failure.
   * @param message The message.
   * @param systemID The system ID of the document.
   *
   * @return The problem for a failure of the validation.
   */
  private static DocumentPositionedInfo toProblem(Throwable t, String message, String systemID) {
    DocumentPositionedInfo dpi = new DocumentPositionedInfo(
        DocumentPositionedInfo.SEVERITY_ERROR, message, systemID);
    // Attaches a detailed message derived from the throwable to the problem.
    DPIDetailedExceptionUtil.computeAndAttachDetailedMessageToDPI(t, dpi);
    // The stack trace is logged only at debug level.
    if (logger.isDebugEnabled()) {
      logger.debug(t.getMessage(), t);
    }
    return dpi;
  }

  /**
   * @param e A refused access.
   *
   * @return The message for the refused access.
   */
  private String getDeniedMessage(AccessControlException e) {
    // Matching is done on the permission's text, which contains its class name; a null permission
    // becomes "null" and matches none. For example, a refused java.io.FilePermission selects
    // getWriteDeniedMessage, whatever its action.
    String permission = String.valueOf(e.getPermission());
    String message = null;
    if (permission.contains("SocketPermission")) {
      message = getConnectDeniedMessage();
    } else if (permission.contains("FilePermission")) {
      message = getWriteDeniedMessage();
    } else if (permission.contains("RuntimePermission")) {
      message = getThreadDeniedMessage();
    }
    // The base getters return null, so the exception's own message is used unless a subclass
    // supplies one.
    return message != null ? message : e.getMessage();
  }

  /**
   * The validation hook. The base one checks that the XML document is well-formed.
   *
   * @param systemID The system ID of the document.
   * @param reader The content.
   * @param checkTarget Check target.
   * @param optionsBitSet Option bit set.
   *
   * @return The problems, <code>null</code> if none.
   */
  protected List<DocumentPositionedInfo> validate(String systemID, Reader reader, int checkTarget,
      int optionsBitSet) {
    // Start and end are reported as a pair around the check; the end carries the problem count, 0
    // when the result is null.
    ScannerRegistry.reportStart(getEngineName(), systemID, null);
    EngineProblems problems = new EngineProblems(getEngineName(), systemID);
    if (reader != null) {
      try {
        // Goes back to the reader's mark, or its start, so a reader already consumed can be read
        // again; a reader that cannot reset is read from where it stands.
        reader.reset();
      } catch (IOException e) {
        // Not marked: read from where it is.
      }
    }
    // A null reader is passed on as it is.
    problems.checkWellFormed(reader);
    List<DocumentPositionedInfo> result = problems.getProblems();
    ScannerRegistry.reportEnd(result == null ? 0 : result.size());
    return result;
  }

  /**
   * @param systemID The system ID of the document.
   *
   * @return The description of the validation, set on each problem.
   */
  protected ValidationDescription createDescription(String systemID) {
    return new ValidationDescription(systemID);
  }

  /**
   * @return The sandbox permission flags the validation runs with.
   */
  protected long getBufferSize() {
    // 64 flows through getErrorLimit into getPriority; overriding one link changes the flags
    // Sandbox receives unless a later link is overridden too.
    return 64;
  }

  /**
   * @return The sandbox permission flags the validation runs with.
   */
  protected long getErrorLimit() {
    return getBufferSize();
  }

  /**
   * @return The sandbox permission flags the validation runs with.
   */
  protected long getPriority() {
    return getErrorLimit();
  }

  /**
   * @return The name of the scanner.
   */
  protected String getName() {
    // The Xerces engine constant from ErrorScanner; every name getter below ends here unless
    // overridden.
    return XERCES_ENGINE;
  }

  /**
   * @return The name of the scanner.
   */
  protected String getScannerName() {
    return getName();
  }

  /**
   * @return The name of the engine, set on the problems that have none.
   */
  protected String getEngineName() {
    return getScannerName();
  }

  /**
   * @return The ID of the engine, as the validator availability knows it.
   */
  protected String getEngineId() {
    return getEngineName();
  }

  /**
   * @return The message reported when the engine is not available, <code>null</code> if it is.
   */
  protected String getUnavailableMessage() {
    return null;
  }

  /**
   * @return The message reported when the validation tries to connect, <code>null</code> for the
   * default one.
   */
  protected String getConnectDeniedMessage() {
    return null;
  }

  /**
   * @return The message reported when the validation tries to write, <code>null</code> for the
   * default one.
   */
  protected String getWriteDeniedMessage() {
    return null;
  }

  /**
   * @return The message reported when the validation tries to change threads, <code>null</code>
   * for the default one.
   */
  protected String getThreadDeniedMessage() {
    return null;
  }

  /**
   * @param fromDetectedSchema <code>true</code> if the scanner comes from a schema detected in the
   * document.
   */
  public void setFromDetectedSchema(boolean fromDetectedSchema) {
    this.fromDetectedSchema = fromDetectedSchema;
  }

  /**
   * @return <code>true</code> if the scanner comes from a schema detected in the document.
   */
  public boolean isFromDetectedSchema() {
    return fromDetectedSchema;
  }

  @Override
  public boolean isEmpty() {
    // A base scanner always counts as having something to check, so a CompositeErrorScanner
    // holding one is never empty.
    return false;
  }
}
