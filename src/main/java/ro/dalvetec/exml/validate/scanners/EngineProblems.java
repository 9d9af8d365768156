/*
 * Collects an engine's problems into one list, acting as both a JAXP ErrorListener and a SAX
 * ErrorHandler. Each problem becomes a DocumentPositionedInfo tagged with the engine name. Every
 * path funnels into the five-argument add, which fills in the scanned document's system ID when a
 * problem has none and clamps unknown positions to 0. Scanners create one per run, hand it to the
 * engine, and then read getProblems, which yields null instead of an empty list. checkWellFormed
 * is a ready-made parse that reports into the same list.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Gathers the problems an engine reports (through the JAXP error listener and the SAX error
 * handler) as positioned infos of one engine.
 */
class EngineProblems implements ErrorListener, ErrorHandler {

  /**
   * The engine name set on each problem.
   */
  private final String engineName;

  /**
   * The system ID used when a problem has none.
   */
  private final String systemID;

  /**
   * The problems.
   */
  private final List<DocumentPositionedInfo> problems = new ArrayList<DocumentPositionedInfo>();

  /**
   * Constructor.
   *
   * @param engineName The engine name set on each problem.
   * @param systemID The system ID used when a problem has none.
   */
  EngineProblems(String engineName, String systemID) {
    this.engineName = engineName;
    this.systemID = systemID;
  }

  /**
   * Adds a problem.
   *
   * @param severity The severity.
   * @param message The message.
   * @param sysId The system ID, <code>null</code> for the scanned document.
   * @param line The line, 1-based, 0 if unknown.
   * @param column The column, 1-based, 0 if unknown.
   *
   * @return The problem.
   */
  DocumentPositionedInfo add(int severity, String message, String sysId, int line, int column) {
    // Locators give -1 for an unknown line or column, and Math.max turns that into 0: line -1,
    // column 12 becomes 0, 12.
    DocumentPositionedInfo dpi = new DocumentPositionedInfo(severity, message,
        sysId != null ? sysId : systemID, Math.max(line, 0), Math.max(column, 0));
    dpi.setEngineName(engineName);
    problems.add(dpi);
    return dpi;
  }

  /**
   * @param severity The severity.
   * @param te A problem reported by a JAXP engine.
   */
  void add(int severity, TransformerException te) {
    SourceLocator locator = te.getLocator();
    String message = te.getMessage();
    if (locator != null) {
      // A JAXP problem without a locator is placed on the scanned document with no position.
      add(severity, message, locator.getSystemId(), locator.getLineNumber(), locator.getColumnNumber());
    } else {
      add(severity, message, null, 0, 0);
    }
  }

  /**
   * @param severity The severity.
   * @param e A problem reported by a SAX parser.
   */
  void add(int severity, SAXParseException e) {
    add(severity, e.getMessage(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
  }

  /**
   * @return <code>true</code> if an error or a fatal error was reported.
   */
  boolean hasErrors() {
    for (DocumentPositionedInfo dpi : problems) {
      // The test is numeric: any severity whose constant is at least SEVERITY_ERROR counts, and
      // the loop stops at the first one.
      if (dpi.getSeverity() >= DocumentPositionedInfo.SEVERITY_ERROR) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return The problems, <code>null</code> if there are none.
   */
  List<DocumentPositionedInfo> getProblems() {
    // The list itself is returned, not a copy, so problems added later also appear in it.
    return problems.isEmpty() ? null : problems;
  }

  /**
   * Parses the content for well-formedness, gathering the problems.
   *
   * @param reader The content.
   */
  void checkWellFormed(Reader reader) {
    try {
      // The default JAXP factory is used here without validation, so only well-formedness and
      // namespace errors are found.
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XMLReader xmlReader = factory.newSAXParser().getXMLReader();
      // Registering this object sends parser warnings, errors and fatal errors to the SAX methods
      // below.
      xmlReader.setErrorHandler(this);
      InputSource is = new InputSource(reader);
      is.setSystemId(systemID);
      xmlReader.parse(is);
    } catch (SAXParseException e) {
      // Already reported to fatalError.
    } catch (SAXException | IOException | javax.xml.parsers.ParserConfigurationException e) {
      // Failures outside parsing, such as a parser that cannot be configured or a reader that
      // fails, become one fatal problem with no position.
      add(DocumentPositionedInfo.SEVERITY_FATAL, e.getMessage(), null, 0, 0);
    }
  }

  @Override
  public void warning(TransformerException exception) {
    add(DocumentPositionedInfo.SEVERITY_WARN, exception);
  }

  @Override
  public void error(TransformerException exception) {
    add(DocumentPositionedInfo.SEVERITY_ERROR, exception);
  }

  @Override
  public void fatalError(TransformerException exception) {
    // Unlike the SAX fatalError, this method only records the problem and returns normally.
    add(DocumentPositionedInfo.SEVERITY_FATAL, exception);
  }

  @Override
  public void warning(SAXParseException exception) {
    add(DocumentPositionedInfo.SEVERITY_WARN, exception);
  }

  @Override
  public void error(SAXParseException exception) {
    add(DocumentPositionedInfo.SEVERITY_ERROR, exception);
  }

  @Override
  public void fatalError(SAXParseException exception) throws SAXException {
    add(DocumentPositionedInfo.SEVERITY_FATAL, exception);
    // Rethrowing makes the parser stop at the first fatal error; callers catch the exception and
    // skip reporting it again.
    throw exception;
  }
}
