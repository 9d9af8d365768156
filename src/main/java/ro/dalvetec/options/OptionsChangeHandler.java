package ro.dalvetec.options;

/**
 * Callback for option changes: onKeysChanged after sets, and onReset after a clear.
 */
public interface OptionsChangeHandler
{
  
  /**
   * Called on set in options
   * 
   * @param keys The changed keys.
   */
  public void onKeysChanged( String[] keys, String namespace, boolean merge);
  
  /**
   * Called on clear
   * 
   */
  public void onReset();

}
