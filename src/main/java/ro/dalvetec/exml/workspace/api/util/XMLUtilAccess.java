package ro.dalvetec.exml.workspace.api.util;

import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;

/**
 * XML utilities offered to plugins.
 */
public interface XMLUtilAccess {

  /** Saxon 6, XSLT 1.0. */
  int TRANSFORMER_SAXON_6 = 1;
  /** The Saxon version bundled for XSLT 2.0 and later. */
  int TRANSFORMER_SAXON_HOME_EDITION = 2;
  /** Xalan. */
  int TRANSFORMER_XALAN = 3;

  /**
   * @param xslSource The stylesheet.
   * @param extensionJars Jars with extension functions, may be null.
   * @param transformerType One of the TRANSFORMER_ constants.
   * @return A transformer for the stylesheet.
   * @throws TransformerConfigurationException When the stylesheet cannot be compiled.
   */
  Transformer createXSLTTransformer(Source xslSource, URL[] extensionJars, int transformerType)
      throws TransformerConfigurationException;
}
