/*
 * Runs its scanners in array order over one shared copy of the content and merges their problems,
 * ID values, URLs and document types into one ErrorScanResult. It also forwards validation start
 * and end to the scanners that are ValidationListeners, and counts as empty only when all of them
 * are.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.validate.ValidationTask;
import ro.dalvetec.exml.validate.ErrorScanResult;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ScanResult;
import ro.dalvetec.exml.validate.ValidationListener;
import ro.dalvetec.xml.parser.IDValue;

/**
 * Runs several error scanners, one after the other, over the same content and joins what they
 * find.
 */
public class CompositeErrorScanner implements ErrorScanner, ValidationListener {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(CompositeErrorScanner.class.getName());

  /**
   * The scanners, in the order they run.
   */
  private final ErrorScanner[] scanners;

  /**
   * Constructor.
   *
   * @param scanners The scanners, in the order they run. <code>null</code> entries are skipped.
   */
  public CompositeErrorScanner(ErrorScanner[] scanners) {
    // A null array becomes an empty one, so scan returns a result with nothing in it and isEmpty
    // returns true.
    this.scanners = scanners != null ? scanners : new ErrorScanner[0];
  }

  /**
   * @return The scanners, in the order they run.
   */
  public ErrorScanner[] getScanners() {
    // Returns the array itself, so changes to it alter what later scans run.
    return scanners;
  }

  /**
   * The content is read once; each scanner then reads it from the start.
   *
   * @see ErrorScanner#scan(String, Reader, int, int)
   */
  @Override
  public ErrorScanResult scan(String base, Reader externalReader, int readerStartPos, int readerStopPos) {
    String content = null;
    // With one scanner or none, the external reader is passed straight through and nothing is
    // buffered.
    if (scanners.length > 1) {
      try {
        content = IOUtil.read(externalReader).toString();
      } catch (IOException e) {
        logger.error(e, e);
        List<DocumentPositionedInfo> problems = new ArrayList<DocumentPositionedInfo>();
        // If the content cannot be read, no scanner runs and the result holds one fatal problem.
        problems.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL, e.getMessage(), base));
        return new ErrorScanResult(problems);
      }
    }
    List<DocumentPositionedInfo> problems = null;
    List<IDValue> idValues = null;
    Set<String> urls = null;
    Set<String> documentTypes = null;
    for (ErrorScanner scanner : scanners) {
      if (scanner == null) {
        continue;
      }
      // Each scanner gets a fresh StringReader, since one scanner reading to the end would leave
      // nothing for the next.
      Reader reader = content != null ? new StringReader(content) : externalReader;
      ScanResult result = scanner.scan(base, reader, readerStartPos, readerStopPos);
      // A null result adds nothing; the other scanners still run.
      if (result == null) {
        continue;
      }
      if (result.getProblems() != null) {
        // Lists and sets are created on first use, so a kind that no scanner reported stays null
        // in the result.
        if (problems == null) {
          problems = new ArrayList<DocumentPositionedInfo>();
        }
        problems.addAll(result.getProblems());
      }
      if (result.getIdValues() != null) {
        if (idValues == null) {
          idValues = new ArrayList<IDValue>();
        }
        idValues.addAll(result.getIdValues());
      }
      if (result.getUrls() != null) {
        // Linked sets drop URLs seen twice while keeping first-seen order.
        if (urls == null) {
          urls = new LinkedHashSet<String>();
        }
        urls.addAll(result.getUrls());
      }
      if (result.getDocumentTypes() != null) {
        if (documentTypes == null) {
          documentTypes = new LinkedHashSet<String>();
        }
        documentTypes.addAll(result.getDocumentTypes());
      }
    }
    ErrorScanResult result = new ErrorScanResult(problems);
    result.setIdValues(idValues);
    result.setUrls(urls);
    result.setDocumentTypes(documentTypes);
    return result;
  }

  /**
   * @return <code>true</code> if every scanner is empty.
   */
  @Override
  public boolean isEmpty() {
    // Null entries count as empty; with no scanners it returns true.
    for (ErrorScanner scanner : scanners) {
      if (scanner != null && !scanner.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Hands the validation task to the scanners that listen for it.
   */
  @Override
  public void onStarted(ValidationTask validationTask) {
    for (ErrorScanner scanner : scanners) {
      // instanceof is false for null, so null entries are skipped here too.
      if (scanner instanceof ValidationListener) {
        ((ValidationListener) scanner).onStarted(validationTask);
      }
    }
  }

  /**
   * Tells the scanners that listen that the validation ended.
   */
  @Override
  public void onFinished() {
    for (ErrorScanner scanner : scanners) {
      if (scanner instanceof ValidationListener) {
        ((ValidationListener) scanner).onFinished();
      }
    }
  }
}
