/*
 * Compiles stylesheets with Saxon-HE and lists the processor names the scenarios offer. Any other
 * engine name is logged at debug level and compiled with Saxon-HE anyway. Each compile uses a new
 * factory whose error listener records every warning and error into one list, and that list is
 * returned in the TransformerBundle whether compilation succeeded or not. The name lists contain
 * only SAXON_HE, or nothing for extension engines.
 */
package ro.dalvetec.xml.transformer;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiles stylesheets with the XSLT processors of the application and names them. The
 * processor is Saxon-HE; the commercial Saxon editions are not part of this build, so a
 * stylesheet asked for with one of them is compiled with Saxon-HE.
 */
public class XsltCompiler {

  private static final Logger logger = LoggerFactory.getLogger(XsltCompiler.class.getName());

  /**
   * The XSLT processor of the application.
   */
  public static final String SAXON_HE = "Saxon-HE";

  private XsltCompiler() {
  }

  /**
   * Compiles a stylesheet.
   *
   * @param stylesheet    The stylesheet.
   * @param engineName    The name of the processor, like "Saxon-HE".
   * @param extensionJars Jars of extension functions, may be <code>null</code> (Saxon-HE does not
   *                      load extension functions from jars).
   * @param resolver      Resolves the stylesheet modules, <code>null</code> for the default.
   * @return The transformer and the errors reported; the transformer is <code>null</code> when the
   *         stylesheet has errors.
   * @throws TransformerException When no processor can be created.
   */
  public static TransformerBundle compile(Source stylesheet, String engineName, URL[] extensionJars,
      URIResolver resolver) throws TransformerException {
    // A null engine name is accepted without a log message; any other name apart from SAXON_HE is
    // logged.
    if (engineName != null && !SAXON_HE.equals(engineName)) {
      logger.debug("The processor " + engineName + " is not available, " + SAXON_HE + " is used.");
    }
    // Shared by the listener and the returned bundle, so it holds the messages in the order the
    // processor reported them.
    List<TransformerException> errors = new ArrayList<TransformerException>();
    net.sf.saxon.TransformerFactoryImpl factory = new net.sf.saxon.TransformerFactoryImpl();
    // The listener only records and never throws. Whether compilation stops is left to the
    // processor, which raises TransformerConfigurationException when it cannot produce templates.
    factory.setErrorListener(new ErrorListener() {
      @Override
      public void warning(TransformerException exception) {
        errors.add(exception);
      }

      @Override
      public void error(TransformerException exception) {
        errors.add(exception);
      }

      @Override
      public void fatalError(TransformerException exception) {
        errors.add(exception);
      }
    });
    // Without a resolver, the factory keeps its own default for resolving included and imported
    // modules.
    if (resolver != null) {
      factory.setURIResolver(resolver);
    }
    try {
      // Templates are compiled and a transformer made from them right away. A successful bundle
      // may still carry the warnings that were recorded.
      Templates templates = factory.newTemplates(stylesheet);
      return new TransformerBundle(templates.newTransformer(), errors);
    } catch (TransformerConfigurationException e) {
      // The thrown exception may already have been handed to fatalError, so it is added only when
      // the list does not already contain it; contains compares with equals.
      if (!errors.contains(e)) {
        errors.add(e);
      }
      // A null transformer marks failure. The list then holds at least the exception that was
      // thrown.
      return new TransformerBundle(null, errors);
    }
  }

  /**
   * @return The processors that validate and run XSL stylesheets.
   */
  public static String[] getXslEngineNames() {
    return new String[] {SAXON_HE};
  }

  /**
   * @return The processors added by extensions (none in this build).
   */
  public static String[] getXslExtensionEngineNames() {
    // Always an empty array, never null.
    return new String[0];
  }

  /**
   * @return The XSLT processors of the transformation scenarios.
   */
  public static String[] getXsltEngineNames() {
    return new String[] {SAXON_HE};
  }

  /**
   * @param withDatabases <code>true</code> to add the XQuery engines of the database connections
   *                      (none in this build).
   * @return The XQuery processors.
   */
  public static String[] getXQueryEngineNames(boolean withDatabases) {
    // The same single-entry list is returned whatever withDatabases is.
    return new String[] {SAXON_HE};
  }
}
