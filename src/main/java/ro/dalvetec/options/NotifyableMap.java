package ro.dalvetec.options;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;

/**
 * Interface for all options.
 * Defines a set of basic data types as getters and setters.
 */
@SkipObfuscate(
        classes = SkipLevel.NOT_SPECIFIED,
        fields =  SkipLevel.NOT_SPECIFIED,
        methods = SkipLevel.PUBLIC
)
public interface NotifyableMap
{
  
  /**
   * Typed setters, keyed by option name. Read each value back with the getter of the same type and
   * key.
   */
  public void setBooleanProperty( String key, boolean val);
  public void setIntegerProperty( String key, int val);
  public void setDoubleProperty( String key, double val);
  public void setObjectProperty( String key, PersistentObject val);
  public void setStringProperty( String key, String val);
  public void setPasswordProperty( String key, String val);
  public void setURLProperty( String key, URL url);
  public void setStringArrayProperty( String key, String[] val);
  public void setObjectArrayProperty( String key, PersistentObject[] val);
  public PersistentObject[] getObjectArrayProperty( String key, Class t);
  public void setFileProperty( String key, File file);
  public void setEncryptedStringProperty( String key, EncryptedString encString);
  
  public  int getIntegerProperty( String key);
  public  double getDoubleProperty( String key);
  public  URL getURLProperty( String key);
  public  boolean getBooleanProperty( String key);
  public  File getFileProperty( String key);
  public  EncryptedString getEncryptedStringProperty( String key);

  public void setIntArrayProperty(String key, int[] a);
  public int[] getIntArrayProperty(String key);

  /**
   * Registered listeners receive changes only for the keys they were built with; see
   * OptionPropertyListener.update.
   */
  public void addPropertyListener( OptionPropertyListener pl);
  public void removePropertyListener( OptionPropertyListener pl);
  public void fireCollectedEvents();

  public void load( InputStream in) throws IOException;
  public void load( InputStream in, String[] namespace, String[] extension) throws IOException;
  public void merge( InputStream in, String[] namespace, String[] extension) throws IOException;
  public void load( Reader reader) throws IOException;
  public void load( Element rootElement) throws IOException;
  public void load( Element rootElement, String[] namespace, String[] extension) throws IOException;
  public void merge( Element rootElement, String[] namespace, String[] extension) throws IOException;
  public void store( OutputStream out) throws IOException;
  public void store( OutputStream out, String[] namespace, String[] extension) throws IOException;
  
  public boolean hasProperty( String key);
  public  String getStringProperty( String key);
  public  String getPasswordProperty( String key);
  public  PersistentObject getObjectProperty( String key);

  public  void clear();
  public  void remove( String key);

  public Class getStoredObjectClass( String key);
  
  public String[] getStringArrayProperty(String key);
  
  public void setLoadFromPrjChanged( boolean loadFromPrjChanged);
  
  /**
   * Enables or disables the property change listeners 
   * If this flag is set to <code>true</code> and the notifications are
   * disabled the event that was not fired is lost. There is no queue for such
   * notification.
   * 
   * @param enable If <code>true</code> enables the notification of the property listeners.
   * Otherwise disables them. 
   */
  public void setEnableListeners(boolean enable);
  
  public boolean isLazy();
  public void setLazy(boolean lazy);

  public void setDefaults(DefaultOptions newDefaults);
  public DefaultOptions getDefaults();
       
  /**
   * Gets the default value for a property.
   * 
   * @param key The property id. 
   * @return The default String value for a property id.
   */
  public String getDefaultStringProperty(String key);
  
  /**
   * Get the internal Map that stores all keys and values. 
   * IMPORTANT: It must be treated as read-only. 
   *  
   * @return An object map.
   */
  public Map getObjectsMap();
  
  public List<AlternateDefaultOptionsProvider> getAlternateDefaultOptionsProviders();
  
  public void setAlternateDefaultOptionsProviders(List<AlternateDefaultOptionsProvider> alternateDefaultOptionsProviders);
  
  
  /** 
   * Notify listeners that changes will be made 
   * to settings from a theme.
   */
  public void fireThemeAboutToLoad();
  
  /** 
   * Notify listeners that settings from a theme
   * have been loaded.
   */
  public void fireThemeLoaded();
  
  /**
   * Get whether or not are loading a theme
   * 
   * @return Whether or not are loading a theme
   */
  public boolean isThemeLoading();
  


}
