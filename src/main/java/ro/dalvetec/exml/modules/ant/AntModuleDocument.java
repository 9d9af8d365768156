package ro.dalvetec.exml.modules.ant;

import ro.dalvetec.exml.modules.hierarchy.ModuleDocument;
import ro.dalvetec.exml.modules.hierarchy.ModuleReference2;
import ro.dalvetec.exml.modules.hierarchy.ModuleType;

/**
 * Represents a module document.
 *
 */
public class AntModuleDocument extends ModuleDocument {

  /**
   * Constructor.
   *
   * @param references - The document references.
   * @param url - The document URL.
   * @param timestamp - The last modified timestamp.
   */
  public AntModuleDocument(final ModuleReference2[] references, final String url, final long timestamp) {
    super(references, url, timestamp);
  }

  /**
   * 
   * @return The handled module type.
   */
  @Override
  public ModuleType getType() {
    // Always ANT_MODULE, the same type the Ant handler and Ant references report.
    return ModuleType.ANT_MODULE;
  }
}
