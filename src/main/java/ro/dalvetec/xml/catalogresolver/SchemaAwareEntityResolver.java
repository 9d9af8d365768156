package ro.dalvetec.xml.catalogresolver;

import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An entity resolver that can tell whether the entity is a schema (for the schemas, the catalog
 * system mappings may be left out).
 */
public interface SchemaAwareEntityResolver extends EntityResolver {
  /**
   * @param publicId The public identifier, may be <code>null</code>.
   * @param systemId The system identifier, may be <code>null</code>.
   * @param isSchema <code>true</code> when the entity is a schema.
   * @return The input source of the resolved entity, <code>null</code> when it is not mapped.
   * @throws SAXException When the catalog cannot be read.
   * @throws IOException  When the entity cannot be opened.
   */
  InputSource resolveEntity(String publicId, String systemId, boolean isSchema) throws SAXException, IOException;
}
