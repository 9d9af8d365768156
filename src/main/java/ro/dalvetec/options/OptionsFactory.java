package ro.dalvetec.options;

/**
 * Options factory creates the 
 * appropriate instance of {@link DefaultableOptionsProvider} 
 */
public class OptionsFactory {

  /**
   * The instance of Options factory.
   */
  private static OptionsFactory instance = null;
  
  /**
   * Get the instance of this <code>OptionsFactory</code>.
   * 
   * @return The instance of this <code>OptionsFactory</code>.
   */
  public static OptionsFactory getInstance(){
    // Created lazily on first use, unless setInstance installed a replacement before that.
    if (instance == null){
      instance = new OptionsFactory();
    }
    return instance;
  }
  
  /**
   * Set the instance of this <code>OptionsFactory</code>.
   * 
   * @param f The instance.
   */
  public static void setInstance( OptionsFactory f){
    // Lets a subclass take over all later createOption calls. Passing null makes the next
    // getInstance create a default factory again.
    instance = f;
  }
  
  /**
   * Create a new factory.
   */
  protected OptionsFactory() {}
  
  /**
   * Create a {@link DefaultableOptionsProvider} with the given key
   * 
   * @param key The key for the provider.
   * @param optionMap The notifiable option map from which to read options.
   * @return A {@link DefaultableOptionsProvider} implementation with the given key.
   */
  public DefaultableOptionsProvider createOption( String key, NotifyableMap optionMap){
    // Override point for subclasses installed through setInstance.
    return new DefaultableOptionsProvider( key, optionMap);
  }
  
  
}
