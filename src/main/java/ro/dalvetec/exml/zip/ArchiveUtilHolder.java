package ro.dalvetec.exml.zip;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.archive.ArchiveUtil;
import ro.dalvetec.basic.archive.ArchiveUtilAdaptor;

/**
 * Holder for the {@link ArchiveUtil} instance.
 */
public class ArchiveUtilHolder {
  
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(ArchiveUtilHolder.class.getName());
  
  /**
   * The archive util.
   */
  private static ArchiveUtil archiveUtil = null;
  
  /**
   * Get an {@link ArchiveUtil} instance.
   * 
   * @return The archive instance.
   */
  public static ArchiveUtil getArchiveUtil(){
    // Created on first use. Any Throwable, linkage errors included, falls back to the adaptor,
    // which then stays for the session unless replaced.
    if(archiveUtil == null){
      try {
        archiveUtil = new TrueVfsArchiveUtil();
        // The archive types of the options select the drivers.
        archiveUtil.initTrueVFSLibrary();
      } catch (Throwable e) {
        logger.warn("Archive support is disabled, the archive utility could not be " +
        		        "created.", e);
        archiveUtil = new ArchiveUtilAdaptor();
      }
    }
    return archiveUtil;
  }
  
  /**
   * The site specific implementation of {@link ArchiveUtil} can be set using
   * this method.
   * 
   * @param archiveUtil The helper.
   */
  public static void setArchiveUtil(ArchiveUtil archiveUtil){
    // Replaces any instance already created. Passing null makes the next get create one again.
    ArchiveUtilHolder.archiveUtil = archiveUtil;
  }
}
