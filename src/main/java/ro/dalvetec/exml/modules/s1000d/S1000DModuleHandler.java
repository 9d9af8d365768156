package ro.dalvetec.exml.modules.s1000d;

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
 * S1000D module handler.
 *
 */
public class S1000DModuleHandler extends ModuleBuilder {

  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(S1000DModuleHandler.class.getName());

  /**
   * Constructor.
   */
  public S1000DModuleHandler() {
    this(true);
  }

  /**
   * Constructor.
   *
   * @param listDependentDocs True if the dependent list is to be listed
   *                          False if only the dependencies list is to be populated
   */
  public S1000DModuleHandler(final boolean listDependentDocs) {
    super(ModuleType.S1000D_MODULE, listDependentDocs);
  }

  /** 
   * This method is called to allow the handler to perform custom
   * linking operations.
   *
   * @param parent  The parent document.
   * @param imptRef The imported reference from target document. 
   * @param target  The target document.
   * @param valid   True if reference is valid.
   */
  @Override
  protected void linkReference(
      final ModuleDocument parent,
      final ModuleReference2 imptRef,
      final ModuleDocument target,
      final boolean valid) {
    // An invalid reference or a missing target adds no back-link, so only documents that were
    // actually reached get a dependent entry.
    if (!valid ||  target == null) {
      return;
    }
    // The new reference points back at the parent and keeps the original level (21, 22 or 23), so
    // the target records which document depends on it and of what kind.
    ModuleReference2 me = new S1000DModuleReference(parent.getUrl(), imptRef.getLevel());
    me.setChildren(imptRef.getChildren());
    if (LOG.isDebugEnabled()) {
      // Building the message is skipped unless debug is on, and passwords are filtered out of the
      // URL before it is logged.
      LOG.debug("Dependence " + URLUtil.filterPasswords(target.getUrl()) + " to " + me);
    }
    target.addReference(me);
  }

  /**
   * Overridden to do nothing.
   *
   * @param parent  The parent document
   * @param target The target document
   */
  @Override
  protected void linkDocuments(
      final ModuleDocument parent,
      final ModuleDocument target) {
  }

  /**
   * Create an S1000D module document.
   * 
   * @return the created module document.
   */
  @Override
  protected ModuleDocument createDocument(final String url) {
    // Starts with no references. The timestamp is read from the application for this URL.
    return new S1000DModuleDocument(
        new ModuleReference2[0],
        url,
        Application.getInstance().getTimeStamp(url)
    );
  }

  /**
   * Create an S1000D parser.
   * @return The created parser.
   */
  @Override
  protected ModuleParser createParser() {
    return new S1000DParser();
  }
}
