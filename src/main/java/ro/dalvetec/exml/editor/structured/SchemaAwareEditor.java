package ro.dalvetec.exml.editor.structured;

import java.io.Reader;
import java.net.URL;

import ro.dalvetec.contentcompletion.schema.SchemaManagerProvider;
import ro.dalvetec.contentcompletion.xml.CompletionHandler;

/**
 * An editor of structured documents (JSON, YAML) whose completion and validation use a schema.
 */
public interface SchemaAwareEditor {

  /**
   * @return The location of the edited document.
   */
  URL getEditorLocation();

  /**
   * @return A reader over the current content.
   */
  Reader createReader();

  /**
   * @return The provider of the schema of the document.
   */
  SchemaManagerProvider getSchemaManagerProvider();

  /**
   * Uses the schema detected in the document for the completion.
   */
  void useDetectedSchema();

  /**
   * @return The schema manager used when the document declares no schema, may be <code>null</code>.
   */
  CompletionHandler getDefaultSchemaManager();
}
