/*
 * Stands in for the Saxon extension interface SaxonEEUtil (not in Saxon-HE): what the
 * application asks of the optional Saxon EE/PE support (factories, configurations, schema
 * factory, function libraries). Its implementation reports Saxon EE as not present when the
 * commercial Saxon classes are missing.
 */
package net.sf.saxon.oxygen;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.validation.SchemaFactory;

import net.sf.saxon.Configuration;
import net.sf.saxon.functions.FunctionLibraryList;

/**
 * Access to Saxon EE/PE.
 */
public interface SaxonEEUtil {

  /** @return A new Saxon EE transformer factory. */
  SAXTransformerFactory newEnterpriseTransformerFactory();

  /** @return A new Saxon EE streaming transformer factory. */
  SAXTransformerFactory newEnterpriseStreamingTransformerFactory();

  /** @return A new Saxon PE transformer factory. */
  SAXTransformerFactory newProfessionalTransformerFactory();

  /** @return A new Saxon EE configuration. */
  Configuration getSaxonEnterpriseConfiguration();

  /** @return A new Saxon PE configuration. */
  Configuration getSaxonProfessionalConfiguration();

  /**
   * @param conf The configuration.
   * @param validation <code>true</code> if it is for validation only.
   */
  void supplySaxonLicenseAndSchemaResolver(Configuration conf, boolean validation);

  /**
   * @param list The list to add to.
   * @param config The configuration.
   * @param hostLanguage The host language.
   */
  void addFunctionLibraries(FunctionLibraryList list, Configuration config, int hostLanguage);

  /** @return A Saxon EE schema factory. */
  SchemaFactory getSchemaFactory();

  /** @param transformerFactory Factory to give a new EE configuration, if it is an EE one. */
  void setEnterpriseTransformerConfiguration(TransformerFactory transformerFactory);
}
