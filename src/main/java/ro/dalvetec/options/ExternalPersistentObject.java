package ro.dalvetec.options;

import java.net.URL;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.editor.persistance.patcher.PersistentObjectPOPatch;

/**
 * Root interface for external persistent objects
 */
@SkipObfuscate(
        classes = SkipLevel.PRIVATE,
        fields = SkipLevel.PRIVATE,
        methods = SkipLevel.PRIVATE
)
public interface ExternalPersistentObject extends PersistentObject,
                                                  Comparable
{

  /**
   * Get the URL where this object is stored.
   * 
   * @return URL where this object is stored. Can be <code>null</code> if it
   * is not stored to a file.
   */
  public URL getStoreLocation();
  
  /**
   * Set the URL where this object is stored.
   * 
   * @param storeLocation The URL.
   */
  public void setStoreLocation( URL storeLocation);
  
  /**
   * Get a string id that can be used in sorting methods.
   * 
   * @return The id.
   */
  public String getSortableId();
  
  /**
   * Get the extension ID if this object represents an extension.
   * 
   * @return A String with the extension ID or <code>null</code> 
   * if this is not an extension.
   */
  public String getExtensionID();
  
  /** 
   * Sets a POPatcher for extensions (saving their content)
   * @param p The patcher
   */
  public void setExtensionPatch( PersistentObjectPOPatch p);
  
  /** 
   * Gets a POPatcher for extensions (saving their content)
   * @return The patcher
   */
  public PersistentObjectPOPatch getExtensionPatch();
}
