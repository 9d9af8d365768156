/*
 * Compiles an XQuery with Saxon-HE and turns the compiler's errors into problems; the query is
 * never run. Whether the query is a library module is decided by a regular expression on the
 * query's start, either once at creation from a stream or at scan time from the text read. A main
 * module is compiled as it is. A library module is compiled through a generated main module whose
 * resolver feeds back the query text, and engine names not starting with Saxon-HE get a
 * not-available error.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XQueryCompiler;
import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ErrorScanResult;
import ro.dalvetec.exml.validate.ErrorScanner;

/**
 * Checks an XQuery by compiling it with Saxon-HE; a library module is compiled as a library.
 * Other engines (the commercial Saxon editions, XML databases) are not part of this distribution
 * and are reported as not available.
 */
public class XQueryScanner implements ErrorScanner {

  /**
   * The Saxon-HE engine name.
   */
  private static final String SAXON_HE = "Saxon-HE";

  /**
   * The start of a library module: an optional version declaration, then the module declaration.
   */
  private static final Pattern LIBRARY_MODULE = Pattern.compile(
      "^\\s*(\\(:.*?:\\)\\s*)*(xquery\\s+(version|encoding)\\s+[^;]*;\\s*)?(\\(:.*?:\\)\\s*)*module\\s+namespace\\s",
      Pattern.DOTALL);

  /**
   * The module declaration of a library module: its prefix and its namespace.
   */
  private static final Pattern MODULE_NAMESPACE = Pattern.compile(
      "module\\s+namespace\\s+([\\w.-]+)\\s*=\\s*[\"']([^\"']*)[\"']");

  /**
   * The engine, <code>null</code> for the default one.
   */
  private final String engine;

  /**
   * <code>null</code> to look at the content when scanning, otherwise <code>true</code> if the
   * query is a library module.
   */
  private final Boolean libraryModule;

  /**
   * Constructor for the default engine.
   */
  public XQueryScanner() {
    this(null, null);
  }

  /**
   * Constructor.
   *
   * @param engine The engine, <code>null</code> for the default one.
   * @param libraryModule <code>true</code> if the query is a library module, <code>null</code> to
   * look at the content when scanning.
   */
  private XQueryScanner(String engine, Boolean libraryModule) {
    this.engine = engine;
    this.libraryModule = libraryModule;
  }

  /**
   * Creates the scanner for a validation engine.
   *
   * @param engineType The engine name, "&lt;Default engine&gt;" for the default one.
   * @param extensions The extension JARs of the engine.
   * @param context The validation context.
   * @param stream The query; it is read to tell a library module from a main module.
   * @param systemID The query system ID.
   *
   * @return The scanner.
   */
  public static XQueryScanner createForEngine(String engineType, String[] extensions, Object context,
      NonCloseableReader stream, String systemID) {
    // Stays null, leaving detection to scan time, when no stream is given or reading it fails.
    Boolean library = null;
    if (stream != null) {
      try {
        library = isLibraryModule(IOUtil.read(stream).toString());
      } catch (IOException e) {
        // Decided when scanning.
      }
    }
    // The literal default name maps to null, which the scan treats as Saxon-HE.
    return new XQueryScanner("<Default engine>".equals(engineType) ? null : engineType, library);
  }

  /**
   * @param query An XQuery.
   *
   * @return <code>true</code> if it is a library module.
   */
  static boolean isLibraryModule(String query) {
    // Without MULTILINE, ^ anchors at the input's start, so only comments and an optional version
    // or encoding declaration may precede module namespace: xquery version "3.1"; module namespace
    // f = "urn:f"; matches, while a query that declares a function first does not.
    return LIBRARY_MODULE.matcher(query).find();
  }

  @Override
  public ErrorScanResult scan(String base, Reader externalReader, int readerStartPos, int readerStopPos) {
    String engineName = engine != null ? engine : SAXON_HE;
    EngineProblems problems = new EngineProblems(engineName, base);
    ScannerRegistry.reportStart(engineName, base, null);
    // A name starting with Saxon-HE is compiled here; any other engine name gets only the
    // not-available error.
    if (engine == null || engine.startsWith(SAXON_HE)) {
      try {
        String query = IOUtil.read(externalReader).toString();
        // false asks for the unlicensed configuration, which is Saxon-HE.
        XQueryCompiler compiler = new Processor(false).newXQueryCompiler();
        // Static errors reach the collector through this listener as they are found.
        compiler.setErrorListener(problems);
        if (base != null) {
          try {
            // Relative module imports in the query resolve against this base URI.
            compiler.setBaseURI(new URI(base));
          } catch (URISyntaxException | IllegalArgumentException e) {
            // Relative imports are then resolved against the working directory.
          }
        }
        // A flag fixed at creation wins over detection from the text read now.
        boolean library = libraryModule != null ? libraryModule : isLibraryModule(query);
        if (library) {
          // Saxon-HE compiles a library module through a main module that imports it.
          java.util.regex.Matcher ns = MODULE_NAMESPACE.matcher(query);
          if (ns.find()) {
            String namespace = ns.group(2);
            final String moduleSource = query;
            // The resolver answers only for the module's own namespace, returning the query text
            // with base as its system ID so errors point at this file; for any other namespace
            // null leaves resolution to Saxon.
            compiler.setModuleURIResolver((moduleURI, baseURI, locations) -> {
              if (!namespace.equals(moduleURI)) {
                return null;
              }
              javax.xml.transform.stream.StreamSource source =
                  new javax.xml.transform.stream.StreamSource(new java.io.StringReader(moduleSource));
              source.setSystemId(base);
              return new javax.xml.transform.stream.StreamSource[] {source};
            });
            // The wrapper imports the namespace and returns the empty sequence; single quotes are
            // doubled for the XQuery literal, so urn:a'b is written 'urn:a''b'.
            compiler.compile("import module namespace m = '" + namespace.replace("'", "''") + "'; ()");
          }
        } else {
          compiler.compile(query);
        }
      } catch (SaxonApiException e) {
        // When the listener already recorded errors the exception adds nothing; otherwise its
        // message is added with its line and column 0.
        if (!problems.hasErrors()) {
          problems.add(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(), null, e.getLineNumber(), 0);
        }
      } catch (IOException e) {
        // Failing to read the query is fatal and has no position.
        problems.add(DocumentPositionedInfo.SEVERITY_FATAL, e.getMessage(), null, 0, 0);
      }
    } else {
      problems.add(DocumentPositionedInfo.SEVERITY_ERROR,
          "The XQuery engine " + engine + " is not available.", null, 0, 0);
    }
    ScannerRegistry.reportEnd(problems.getProblems() == null ? 0 : problems.getProblems().size());
    return new ErrorScanResult(problems.getProblems());
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
