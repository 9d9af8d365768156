package ro.dalvetec.ecss.webapp.doctype;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.contentcompletion.xml.GrammarLoader;
import ro.dalvetec.contentcompletion.xml.CompletionHandler;
import ro.dalvetec.contentcompletion.xml.XmlCompletionManager;
import ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditorSupport;

/**
 * Provides content completion support in WebApp.
 */
public class ContentCompletionXmlEditor extends AbstractXmlEditorSupport {
  
  /**
   * Constructor.
   */
  public ContentCompletionXmlEditor(){
  }

  /**
   * The schema descriptor is not used; the manager is built from the completion context alone.
   */
  @Override
  protected CompletionHandler createCompletionHandler(
      SchemaDescriptor schemaDescriptor, GrammarLoader context) {
    return new XmlCompletionManager(context);
  }

  /**
   * It should invalidate a cache which is used to calculate CC.
   */
  @Override
  protected synchronized void invalidateCompletionModels() {
    // Empty the CC models for all opened editors.
    XmlCompletionManager.invalidateAll();
  }
}
