/*
 * Wraps the scanner that the factory builds from the default schemas, and answers with an empty
 * result when the factory gave none.
 */
package ro.dalvetec.exml.validate;

import java.io.Reader;
import java.util.List;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;

/**
 * Validates a structured document against the default (built-in) schemas of its type.
 */
public class DefaultSchemasErrorScanner implements ErrorScanner {

  /** The scanner of the schemas, <code>null</code> when there are none. */
  private final ErrorScanner scanner;

  /**
   * Constructor.
   *
   * @param defaultSchemas The default schemas (SchemaDescriptor items).
   */
  public DefaultSchemasErrorScanner(List defaultSchemas) {
    // A null list counts as no schemas. Every item must be a SchemaDescriptor, or toArray throws
    // ArrayStoreException.
    SchemaDescriptor[] schemas = defaultSchemas != null
        ? ((List<?>) defaultSchemas).toArray(new SchemaDescriptor[0]) : new SchemaDescriptor[0];
    this.scanner = ErrorScannerFactory.createYamlSchemaScanner(schemas);
  }

  @Override
  public ValidationResult scan(String base, Reader externalReader, int readerStartPos, int readerStopPos) {
    return scanner != null ? scanner.scan(base, externalReader, readerStartPos, readerStopPos) : new ErrorScanResult();
  }

  @Override
  public boolean isEmpty() {
    // Reports empty when there is no scanner or when the wrapped scanner has nothing to check.
    return scanner == null || scanner.isEmpty();
  }
}
