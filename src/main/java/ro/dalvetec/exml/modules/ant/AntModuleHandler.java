package ro.dalvetec.exml.modules.ant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.modules.hierarchy.ModuleBuilder;
import ro.dalvetec.exml.modules.hierarchy.ModuleDocument;
import ro.dalvetec.exml.modules.hierarchy.ModuleParser;
import ro.dalvetec.exml.modules.hierarchy.ModuleReference2;
import ro.dalvetec.exml.modules.hierarchy.ModuleType;

/**
 * Ant module handler.
 *
 */
public class AntModuleHandler extends ModuleBuilder {

  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(AntModuleHandler.class.getName());

  /**
   * Constructor.
   */
  public AntModuleHandler() {
    this(true);
  }

  /**
   * Constructor.
   *
   * @param listDependentDocs True if the dependent list is to be listed
   *                          False if only the dependencies list is to be populated
   */
  public AntModuleHandler(final boolean listDependentDocs) {
    super(ModuleType.ANT_MODULE, listDependentDocs);
  }

  /**
   * This method is called to allow the handler to perform custom
   * linking operations.
   *
   * @param parent The parent document.
   * @param e The imported reference from target document. 
   * @param target The target document.
   * @param valid True if reference is valid.
   */
  @Override
  protected void linkReference(
      final ModuleDocument parent,
      final ModuleReference2 e,
      final ModuleDocument target,
      final boolean valid) {
    // An invalid reference or a missing target adds no back-link, so only documents that were
    // actually reached get a dependent entry.
    if (!valid ||  target == null) return;
    // The new reference points back at the parent and keeps the original level, so the target
    // records which document depends on it and how.
    ModuleReference2 me = new AntModuleReference(parent.getUrl(), e.getLevel());
    me.setChildren(e.getChildren());
    if(LOG.isDebugEnabled()) {
      // Building the message is skipped unless debug is on, and passwords are filtered out of the
      // URL before it is logged.
      LOG.debug("Dependence " + URLUtil.filterPasswords(target.getUrl()) + " to " + me);
    }
    target.addReference(me);
  }

  /**
   * Overridden to do nothing.
   *
   * @param parent The parent document
   * @param target The target document
   */
  @Override
  protected void linkDocuments(
      final ModuleDocument parent,
      final ModuleDocument target) {
  }

  /**
   * Create an Ant module document.
   * 
   * @return the created module document.
   */
  @Override
  protected ModuleDocument createDocument(final String url) {
    // Starts with no references. The timestamp is read from the application for this URL.
    return new AntModuleDocument(
        new ModuleReference2[0],
        url,
        Application.getInstance().getTimeStamp(url)
    );
  }

  /**
   * Create an ant module parser.
   * @return The created ant parser.
   */
  @Override
  protected ModuleParser createParser() {
    return new AntImportParser();
  }
}
