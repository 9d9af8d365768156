/*
 * Keeps two insertion-ordered maps from toolbar key to action ids: the defaults set at
 * registration, and the current contents the user may change. load and loadFromFile always reset
 * the contents to the defaults first, then overlay the keys found in a properties file. saveToFile
 * writes the current contents back in the same comma-separated form. Lists are copied on the way
 * in and out, so callers never share the stored lists.
 */
package ro.dalvetec.exml.layout.toolbars;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The contents of the toolbars: for each toolbar key, the ids of its actions. Each toolbar has
 * default contents; the user's contents are loaded from and saved to a properties file where
 * each toolbar key maps to its action ids separated by commas.
 */
public class ToolbarRegistry {
  private static final Logger logger = LoggerFactory.getLogger(ToolbarRegistry.class.getName());

  /**
   * Default contents.
   */
  private final Map<String, List<String>> defaults = new LinkedHashMap<>();
  /**
   * Current contents.
   */
  private final Map<String, List<String>> contents = new LinkedHashMap<>();

  /**
   * Registers a toolbar and its default contents.
   *
   * @param toolbarKey The toolbar key.
   * @param actionIds The ids of its actions.
   */
  public void registerToolbar(String toolbarKey, String[] actionIds) {
    // Two separate copies, so later changes to the contents never alter the defaults. Registering
    // the same key again replaces both.
    defaults.put(toolbarKey, new ArrayList<>(Arrays.asList(actionIds)));
    contents.put(toolbarKey, new ArrayList<>(Arrays.asList(actionIds)));
  }

  /**
   * @param toolbarKey The toolbar key.
   * @return The ids of its actions, empty for an unknown toolbar.
   */
  public List<String> getActionIds(String toolbarKey) {
    List<String> ids = contents.get(toolbarKey);
    return ids != null ? new ArrayList<>(ids) : new ArrayList<>();
  }

  /**
   * @param toolbarKey The toolbar key.
   * @param actionIds The ids of its actions.
   */
  public void setActionIds(String toolbarKey, List<String> actionIds) {
    contents.put(toolbarKey, new ArrayList<>(actionIds));
  }

  /**
   * @return The keys of the toolbars.
   */
  public List<String> getToolbarKeys() {
    return new ArrayList<>(contents.keySet());
  }

  /**
   * Brings all the toolbars back to their default contents.
   */
  public void resetToDefault() {
    // Clearing first also drops keys that came only from a loaded file or from setActionIds,
    // leaving exactly the registered toolbars.
    contents.clear();
    for (Map.Entry<String, List<String>> e : defaults.entrySet()) {
      contents.put(e.getKey(), new ArrayList<>(e.getValue()));
    }
  }

  /**
   * Loads the contents.
   *
   * @param in The properties, <code>null</code> for the defaults.
   */
  public void load(InputStream in) {
    resetToDefault();
    if (in != null) {
      Properties props = new Properties();
      try {
        props.load(in);
        // A key in the file replaces the defaults of that toolbar, and an unregistered key is
        // added as a new toolbar. An empty value gives an empty toolbar, not the default one. For
        // example, Edit=cut,copy gives [cut, copy]. The parts are not trimmed, so cut, copy (with
        // a space) gives "cut" and " copy".
        for (String key : props.stringPropertyNames()) {
          String value = props.getProperty(key).trim();
          contents.put(key, value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(","))));
        }
      } catch (IOException e) {
        // If reading fails part-way, the keys already read stay on top of the defaults.
        logger.error(e.getMessage(), e);
      }
    }
  }

  /**
   * Loads the contents from a file; the defaults if it cannot be read.
   *
   * @param path The file path.
   */
  public void loadFromFile(String path) {
    try (InputStream in = new FileInputStream(path)) {
      load(in);
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
      // This catch only sees failures to open or close the file, because load handles its own read
      // errors. In either case the contents fall back to the defaults.
      resetToDefault();
    }
  }

  /**
   * Saves the contents to a file.
   *
   * @param path The file path.
   */
  public void saveToFile(String path) {
    Properties props = new Properties();
    for (Map.Entry<String, List<String>> e : contents.entrySet()) {
      // Ids are joined with commas and no spaces, the form load splits on. An empty list is
      // written as an empty value, which load reads back as an empty toolbar.
      props.setProperty(e.getKey(), String.join(",", e.getValue()));
    }
    try (OutputStream out = new FileOutputStream(path)) {
      props.store(out, null);
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
    }
  }
}
