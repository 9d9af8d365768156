/*
 * Stand-in for the syntax-highlighting text-page engine, which is not rebuilt here: the support
 * of the XML text editor for content completion. A host (the web author) installs one
 * interceptor that builds the completion handlers and drops their cached models.
 */
package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.contentcompletion.xml.GrammarLoader;
import ro.dalvetec.contentcompletion.xml.CompletionHandler;

/**
 * Content completion support of the XML editor, replaceable by a host.
 */
public abstract class AbstractXmlEditorSupport {

  /**
   * The installed support, or <code>null</code>.
   */
  private static AbstractXmlEditorSupport interceptor;

  /**
   * @param support The support the editors use from now on.
   */
  public static void setInterceptor(AbstractXmlEditorSupport support) {
    interceptor = support;
  }

  /**
   * @return The installed support, or <code>null</code>.
   */
  public static AbstractXmlEditorSupport getInterceptor() {
    return interceptor;
  }

  /**
   * Builds the completion handler of an editor.
   *
   * @param schemaDescriptor The schema of the document.
   * @param context The grammar loader.
   * @return The handler.
   */
  protected abstract CompletionHandler createCompletionHandler(
      SchemaDescriptor schemaDescriptor, GrammarLoader context);

  /**
   * Drops the cached completion models.
   */
  protected abstract void invalidateCompletionModels();

  /**
   * Asks the installed support for a handler.
   *
   * @param schemaDescriptor The schema of the document.
   * @param context The grammar loader.
   * @return The handler, or <code>null</code> when none is installed.
   */
  public static CompletionHandler completionHandler(
      SchemaDescriptor schemaDescriptor, GrammarLoader context) {
    return interceptor != null ? interceptor.createCompletionHandler(schemaDescriptor, context) : null;
  }

  /**
   * Drops the cached models of the installed support.
   */
  public static void invalidateModels() {
    if (interceptor != null) {
      interceptor.invalidateCompletionModels();
    }
  }
}
