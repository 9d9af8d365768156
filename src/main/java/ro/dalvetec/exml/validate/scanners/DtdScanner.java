/*
 * Loads a DTD with the Xerces grammar preparser and records, through EngineProblems, every
 * warning, error and fatal error met while loading, each tagged with this engine's name.
 * ScannerRegistry start and end reports bracket the run, and the end report carries the problem
 * count. The method returns null when nothing was found.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParseException;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Checks a DTD by loading it (Xerces grammar preparser).
 */
public class DtdScanner extends BaseScanner {

  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader reader, int checkTarget,
      int optionsBitSet) {
    ScannerRegistry.reportStart(getEngineName(), systemID, null);
    final EngineProblems problems = new EngineProblems(getEngineName(), systemID);
    XMLGrammarPreparser preparser = new XMLGrammarPreparser();
    // Only the DTD grammar type is registered; the null loader lets Xerces use its built-in one.
    preparser.registerPreparser(XMLGrammarDescription.XML_DTD, null);
    preparser.setErrorHandler(new XMLErrorHandler() {
      @Override
      public void warning(String domain, String key, XMLParseException e) {
        add(DocumentPositionedInfo.SEVERITY_WARN, e);
      }
      @Override
      public void error(String domain, String key, XMLParseException e) {
        add(DocumentPositionedInfo.SEVERITY_ERROR, e);
      }
      @Override
      public void fatalError(String domain, String key, XMLParseException e) throws XNIException {
        add(DocumentPositionedInfo.SEVERITY_FATAL, e);
        // Rethrowing stops preparsing at the first fatal error, and the catch below then ignores
        // that error because it is already recorded.
        throw e;
      }
      private void add(int severity, XMLParseException e) {
        problems.add(severity, e.getMessage(), e.getExpandedSystemId(), e.getLineNumber(), e.getColumnNumber());
      }
    });
    try {
      // The system ID serves as both the literal and the base ID, so relative entity references
      // inside the DTD resolve against the DTD itself, while the content comes from the reader.
      preparser.preparseGrammar(XMLGrammarDescription.XML_DTD,
          new XMLInputSource(null, systemID, systemID, reader, null));
    } catch (XMLParseException e) {
      // Already reported.
    } catch (XNIException | IOException e) {
      // XMLParseException extends XNIException, so it must be caught first. Any other failure
      // becomes one fatal problem without a position, attributed to the scanned DTD.
      problems.add(DocumentPositionedInfo.SEVERITY_FATAL, e.getMessage(), null, 0, 0);
    }
    List<DocumentPositionedInfo> result = problems.getProblems();
    ScannerRegistry.reportEnd(result == null ? 0 : result.size());
    return result;
  }
}
