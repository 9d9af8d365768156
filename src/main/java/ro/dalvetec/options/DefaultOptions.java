/*
 * Holds the built-in option defaults, read once in the constructor from an XML resource beside
 * this class. Later lookups use the inherited map.
 */
package ro.dalvetec.options;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default values of options: an options map without defaults of its own, read when a key
 * has no value set. The built-in defaults are read from <code>default-options.xml</code> beside
 * this class.
 */
public class DefaultOptions extends OptionsMap {

  private static final Logger logger = LoggerFactory.getLogger(DefaultOptions.class.getName());

  /**
   * The resource holding the built-in defaults.
   */
  private static final String DEFAULTS_RESOURCE = "default-options.xml";

  /**
   * Creates the defaults, filled with the built-in ones.
   */
  public DefaultOptions() {
    // Not lazy and with no defaults of its own, so lookups that fall through to this map stop
    // here.
    super(false, null);
    try (InputStream in = DefaultOptions.class.getResourceAsStream(DEFAULTS_RESOURCE)) {
      // A missing resource leaves the defaults empty without any log entry.
      if (in != null) {
        load(in);
      }
    } catch (IOException e) {
      // A malformed resource is logged and also leaves the map empty, because parsing fails before
      // anything is set.
      logger.error("Cannot read the default options: " + e.getMessage(), e);
    }
  }
}
