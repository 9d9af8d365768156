package ro.dalvetec.contentcompletion.xml;

/**
 * Filters the content completion proposals a schema gives (a framework extension handler).
 */
public interface SchemaManagerFilter {
}
