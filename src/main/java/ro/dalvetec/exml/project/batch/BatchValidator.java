/*
 * Parses documents one after the other with one reused, non-validating SAX parser and hands each
 * document's problems to a listener. validateFiles drives the loop: it takes results from the
 * cache or calls validate, which parses the provided content or the URL. A BatchContext may ask
 * for a fresh parser after any document, and stopOnFirstError ends the loop after the first
 * document with an error.
 */
package ro.dalvetec.exml.project.batch;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.validate.ValidationEngine;
import ro.dalvetec.exml.editor.xmleditor.BatchContext;
import ro.dalvetec.exml.editor.xmleditor.ValidationResultsCache;

/**
 * Validates many documents one after the other and reports the problems of each to a listener.
 * Each document is read from the content provider when it gives one, else from its location, and
 * is parsed; its parse problems are reported with their positions.
 */
public class BatchValidator {

  private final boolean stopOnFirstError;
  private final ContentReaderProvider readerProvider;
  private final int threads;
  private final Object editingContext;
  private final ValidationEngine[] engines;
  private boolean waitForMasterFilesUpdate = true;

  /**
   * @param stopOnFirstError <code>true</code> to stop after the first document with errors.
   * @param readerProvider Gives the content to validate, may be null.
   * @param threads How many documents may be validated at once.
   * @param editingContext The editing context of the validation, may be null.
   * @param engines The validation engines to use, null for those of each document type.
   */
  protected BatchValidator(boolean stopOnFirstError, ContentReaderProvider readerProvider, int threads,
      Object editingContext, ValidationEngine[] engines) {
    this.stopOnFirstError = stopOnFirstError;
    this.readerProvider = readerProvider;
    this.threads = threads;
    this.editingContext = editingContext;
    this.engines = engines;
  }

  /**
   * Creates a validator.
   *
   * @param stopOnFirstError <code>true</code> to stop after the first document with errors.
   * @param readerProvider Gives the content to validate, may be null.
   * @param threads How many documents may be validated at once.
   * @param editingContext The editing context of the validation, may be null.
   * @param engines The validation engines to use, null for those of each document type.
   * @return The validator.
   */
  public static BatchValidator createNewSimpleBatchValidator(boolean stopOnFirstError,
      ContentReaderProvider readerProvider, int threads, Object editingContext, ValidationEngine... engines) {
    // The varargs give an empty array, not null, when no engines are passed. Only an explicit null
    // gives null.
    return new BatchValidator(stopOnFirstError, readerProvider, threads, editingContext, engines);
  }

  /**
   * @param wait <code>true</code> to wait for the main files to be updated before validating.
   */
  public void setWaitForMasterFilesUpdate(boolean wait) {
    this.waitForMasterFilesUpdate = wait;
  }

  /**
   * @return <code>true</code> to wait for the main files to be updated before validating.
   */
  public boolean isWaitForMasterFilesUpdate() {
    return waitForMasterFilesUpdate;
  }

  /**
   * @return The editing context of the validation, may be null.
   */
  public Object getEditingContext() {
    return editingContext;
  }

  /**
   * @return The validation engines, null for those of each document type.
   */
  public ValidationEngine[] getEngines() {
    return engines;
  }

  /**
   * @return How many documents may be validated at once.
   */
  public int getThreads() {
    return threads;
  }

  /**
   * Validates documents.
   *
   * @param urls The document locations.
   * @param useCache <code>true</code> to reuse the results kept in the cache.
   * @param listener Receives the problems.
   * @param cache The results cache, may be null.
   * @throws BatchValidationException When the validation cannot go on.
   */
  public void validateFiles(Iterator<URL> urls, boolean useCache, ValidationErrorListener listener,
      ValidationResultsCache cache) throws BatchValidationException {
    validateFiles(urls, useCache, listener, null, cache);
  }

  /**
   * Validates documents.
   *
   * @param urls The document locations.
   * @param useCache <code>true</code> to reuse the results kept in the cache.
   * @param listener Receives the problems.
   * @param batchContext The state shared by the batch, may be null.
   * @param cache The results cache, may be null.
   * @throws BatchValidationException When the validation cannot go on.
   */
  public void validateFiles(Iterator<URL> urls, boolean useCache, ValidationErrorListener listener,
      BatchContext batchContext, ValidationResultsCache cache) throws BatchValidationException {
    // The parser is created before the first URL is read, so a configuration failure throws even
    // for an empty iterator.
    SAXParser parser = createParser();
    while (urls.hasNext()) {
      URL url = urls.next();
      DocumentPositionedInfo[] problems = null;
      String key = url.toExternalForm();
      // The cache is used only without a reader provider. The key is just the URL, so provided
      // content, which may differ from what is stored at the location, neither reuses nor
      // overwrites the file's results.
      if (useCache && cache != null && readerProvider == null) {
        problems = cache.get(key);
      }
      if (problems == null) {
        problems = validate(parser, url);
        if (cache != null && readerProvider == null) {
          cache.put(key, problems);
        }
      }
      if (problems.length > 0) {
        listener.errorsOccured(problems);
      }
      // This is asked after every document, with or without problems. A true answer swaps in a new
      // parser for the rest of the batch.
      if (batchContext != null && batchContext.documentValidated()) {
        parser = createParser();
      }
      // The check comes after reporting, so the failing document's problems still reach the
      // listener. Example: with four URLs where the second has only warnings and the third has an
      // error, the loop stops after the third and the fourth is never read.
      if (stopOnFirstError && hasErrors(problems)) {
        break;
      }
    }
  }

  private static boolean hasErrors(DocumentPositionedInfo[] problems) {
    for (DocumentPositionedInfo p : problems) {
      if (p.getSeverity() >= DocumentPositionedInfo.SEVERITY_ERROR) {
        return true;
      }
    }
    return false;
  }

  private static SAXParser createParser() throws BatchValidationException {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      // This Xerces feature stops a non-validating parser from fetching an external DTD. A parser
      // that does not recognize the feature throws, which ends the batch below.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      return factory.newSAXParser();
    } catch (ParserConfigurationException | SAXException e) {
      throw new BatchValidationException(e.getMessage(), e);
    }
  }

  private DocumentPositionedInfo[] validate(SAXParser parser, URL url) {
    final String systemID = url.toExternalForm();
    final List<DocumentPositionedInfo> problems = new ArrayList<>();
    // DefaultHandler ignores error() and throws from fatalError(). Overriding warning and error
    // records recoverable problems, while a fatal problem still aborts the parse and lands in the
    // catch below.
    DefaultHandler handler = new DefaultHandler() {
      @Override
      public void warning(SAXParseException e) {
        problems.add(toInfo(DocumentPositionedInfo.SEVERITY_WARN, e, systemID));
      }

      @Override
      public void error(SAXParseException e) {
        problems.add(toInfo(DocumentPositionedInfo.SEVERITY_ERROR, e, systemID));
      }
    };
    // A null provider and a null reader from the provider both fall back to reading from the URL.
    Reader reader = readerProvider != null ? readerProvider.getReader(url) : null;
    try {
      InputSource is = reader != null ? new InputSource(reader) : new InputSource(systemID);
      // The system ID is set even for reader input, so relative references resolve against the
      // document and problems carry its location.
      is.setSystemId(systemID);
      // The parser is shared across documents, so reset clears the state left by the previous
      // parse.
      parser.reset();
      parser.parse(is, handler);
    } catch (SAXParseException e) {
      // Parsing stops at the first fatal problem, so it comes last, after any warnings and errors
      // already recorded.
      problems.add(toInfo(DocumentPositionedInfo.SEVERITY_FATAL, e, systemID));
    } catch (SAXException | IOException e) {
      // Failures without a position, such as an unreadable URL, carry the message, or toString
      // when the message is null.
      problems.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL,
          e.getMessage() != null ? e.getMessage() : e.toString(), systemID));
    }
    return problems.toArray(new DocumentPositionedInfo[0]);
  }

  private static DocumentPositionedInfo toInfo(int severity, SAXParseException e, String systemID) {
    // A problem inside an included entity keeps that entity's system ID. The line and column are
    // -1 when the parser did not know them.
    String sys = e.getSystemId() != null ? e.getSystemId() : systemID;
    return new DocumentPositionedInfo(severity, e.getMessage(), sys, e.getLineNumber(), e.getColumnNumber());
  }
}
