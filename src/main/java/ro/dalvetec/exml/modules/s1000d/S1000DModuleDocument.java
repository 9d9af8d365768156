package ro.dalvetec.exml.modules.s1000d;

import ro.dalvetec.exml.modules.hierarchy.ModuleDocument;
import ro.dalvetec.exml.modules.hierarchy.ModuleReference2;
import ro.dalvetec.exml.modules.hierarchy.ModuleType;

/**
 * S1000D module document.
 *
 */
public class S1000DModuleDocument extends ModuleDocument {

  /**
   * Create a S1000D module document.
   *
   * @param references    The list of referenced modules.
   * @param url           The document absolute URL string.
   * @param timestamp     The document last modified moment.
   */
  public S1000DModuleDocument(
      final ModuleReference2[] references, 
      final String url, 
      final long timestamp) {
    super(references, url, timestamp);
  }

  @Override
  public ModuleType getType() {
    // Always S1000D_MODULE. isS1000DReference identifies references by level, not by this type.
    return ModuleType.S1000D_MODULE;
  }
}
