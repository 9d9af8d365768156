package ro.dalvetec.ui.application;

import com.jidesoft.utils.Lm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class, used to verify the Jide Licenses.
 *
 */
public class JideLicenseVerifier {
  /**
   * Logger.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(JideLicenseVerifier.class.getName());
  
  /**
   * The licensed flag.
   */
  private static boolean licensed = false;

  /**
   * <p>Verify the license.</p>
   * <strong>!!! Don't use jide component before invoking this method !!!</strong>
   */
  public static void verifyLicense(){
    // licensed becomes true only after verification returns. A NoClassDefFoundError leaves it
    // false, so the next call tries again.
    if(!licensed){
      try{
        Lm.verifyLicense("Example Company", "Sample Editor", "LICENSE_KEY_PLACEHOLDER");//$NON-NLS-1$//$NON-NLS-2$
        licensed = true;
      } catch(NoClassDefFoundError e){
        //Ignore: the Jide classes may be missing when running in Author Component
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Jide class not found, probably running in Author Component " + e.getMessage());
        }
      }
    }
  }
  
  /**
   * Predicate to test if you are licensed.
   * 'Licensed' means that you are able to use Jide components.
   * 
   * @return <code>true</code> if you are licensed
   */
  public static boolean isLicensed() {
	  return licensed;
  }
}
