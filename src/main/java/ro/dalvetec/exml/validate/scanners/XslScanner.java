package ro.dalvetec.exml.validate.scanners;

import java.io.Reader;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XsltCompiler;
import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ErrorScanResult;
import ro.dalvetec.exml.validate.ErrorScanner;

/**
 * Checks an XSLT stylesheet by compiling it: Saxon-HE by default, the JDK's XSLT processor for
 * Xalan. Other engines are not part of this distribution and are reported as not available.
 */
public class XslScanner implements ErrorScanner {

  /**
   * The Saxon-HE engine name.
   */
  private static final String SAXON_HE = "Saxon-HE";

  /**
   * The Xalan engine name.
   */
  private static final String XALAN = "Xalan";

  /**
   * The engine, <code>null</code> for the default one.
   */
  private final String engine;

  /**
   * Constructor for the default engine.
   */
  public XslScanner() {
    this(null);
  }

  /**
   * Constructor.
   *
   * @param engine The engine, <code>null</code> for the default one.
   */
  private XslScanner(String engine) {
    this.engine = engine;
  }

  /**
   * Creates the scanner for a validation engine.
   *
   * @param engineType The engine name, "&lt;Default engine&gt;" for the default one.
   * @param extensions The extension JARs of the engine.
   * @param context The validation context.
   * @param stream The stylesheet; it is not read here.
   * @param systemID The stylesheet system ID.
   *
   * @return The scanner.
   */
  public static XslScanner createForEngine(String engineType, String[] extensions, Object context,
      NonCloseableReader stream, String systemID) {
    return new XslScanner("<Default engine>".equals(engineType) ? null : engineType);
  }

  @Override
  public ErrorScanResult scan(String base, Reader externalReader, int readerStartPos, int readerStopPos) {
    String engineName = engine != null ? engine : SAXON_HE;
    EngineProblems problems = new EngineProblems(engineName, base);
    ScannerRegistry.reportStart(engineName, base, null);
    if (engine == null || engine.startsWith(SAXON_HE)) {
      Processor processor = new Processor(false);
      XsltCompiler compiler = processor.newXsltCompiler();
      compiler.setErrorListener(problems);
      InputSource is = new InputSource(externalReader);
      is.setSystemId(base);
      try {
        compiler.compile(new SAXSource(is));
      } catch (SaxonApiException e) {
        if (!problems.hasErrors()) {
          problems.add(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(), null, e.getLineNumber(), 0);
        }
      }
    } else if (XALAN.equals(engine)) {
      TransformerFactory factory = TransformerFactory.newDefaultInstance();
      factory.setErrorListener(problems);
      try {
        factory.newTemplates(new StreamSource(externalReader, base));
      } catch (TransformerConfigurationException e) {
        if (!problems.hasErrors()) {
          problems.add(DocumentPositionedInfo.SEVERITY_ERROR, e);
        }
      }
    } else {
      problems.add(DocumentPositionedInfo.SEVERITY_ERROR,
          "The XSLT engine " + engine + " is not available.", null, 0, 0);
    }
    ScannerRegistry.reportEnd(problems.getProblems() == null ? 0 : problems.getProblems().size());
    return new ErrorScanResult(problems.getProblems());
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
