package ro.dalvetec.ecss.conditions;

import java.net.URL;
import java.util.Set;

/**
 * What is known about the document whose profiling attributes are looked up.
 */
public interface ProfilingDocumentContext {

  /**
   * @return The name of the document type (framework), <code>null</code> if unknown.
   */
  String getDocumentTypeName();

  /**
   * @return The location of the edited document, <code>null</code> if unknown.
   */
  URL getEditorLocation();

  /**
   * @return The names of the elements and attributes a subject scheme binds values to,
   *         <code>null</code> if unknown.
   */
  Set<String> getEnumerationNames();

  /**
   * @return <code>true</code> if the context could be read.
   */
  boolean isAvailable();
}
