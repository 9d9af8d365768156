/*
 * Stands in for Saxonica's commercial SchemaFactoryImpl (Saxon EE), which is not present: loading
 * the class fails with NoClassDefFoundError, so callers report Saxon EE/PE as not available.
 */
package com.saxonica.ee.jaxp;

import javax.xml.transform.Source;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.ErrorHandler;

import com.saxonica.config.EnterpriseConfiguration;

/**
 * Saxon EE schema factory (not present).
 */
public class SchemaFactoryImpl extends SchemaFactory {

  static {
    if (Boolean.TRUE) {
      throw new NoClassDefFoundError("Saxon EE/PE is not present");
    }
  }

  /**
   * @param config The configuration.
   */
  public SchemaFactoryImpl(EnterpriseConfiguration config) {
    throw new NoClassDefFoundError("Saxon EE/PE is not present");
  }

  /**
   * Always false here, unlike Saxon EE, whose factory supports W3C XML Schema; the failing static
   * initializer leaves no instance to call it on.
   */
  @Override
  public boolean isSchemaLanguageSupported(String schemaLanguage) {
    return false;
  }

  @Override
  public void setErrorHandler(ErrorHandler errorHandler) {
    throw new NoClassDefFoundError("Saxon EE/PE is not present");
  }

  @Override
  public ErrorHandler getErrorHandler() {
    return null;
  }

  @Override
  public void setResourceResolver(LSResourceResolver resourceResolver) {
    throw new NoClassDefFoundError("Saxon EE/PE is not present");
  }

  @Override
  public LSResourceResolver getResourceResolver() {
    return null;
  }

  @Override
  public Schema newSchema(Source[] schemas) {
    throw new NoClassDefFoundError("Saxon EE/PE is not present");
  }

  @Override
  public Schema newSchema() {
    throw new NoClassDefFoundError("Saxon EE/PE is not present");
  }
}
