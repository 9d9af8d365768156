/*
 * Holds the single application options map, created on the first getInstance call and filled from
 * the options file at once, with OptionsDefaults.DEFAULT behind it. The file is either the fixed
 * path the host sets beforehand or options.xml in the preferences folder, and getOptionsFile works
 * this out again on every call. Object arrays whose element type is an ExternalPersistentObject
 * are routed through the FrameworkFileStore, both when read and when written. dumpConfigurationNow
 * writes the options file and then any modified framework files, and it logs failures instead of
 * throwing them.
 */
package ro.dalvetec.exml.options;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.options.ExternalPersistentObject;
import ro.dalvetec.options.OptionsMap;
import ro.dalvetec.options.PersistentObject;
import ro.dalvetec.util.UserDirectories;

/**
 * The options of the application: one map of option keys to values, with their defaults and
 * their listeners, kept in the options file of the user. {@link #getInstance()} loads the file on
 * first use and {@link #dumpConfigurationNow()} writes it.
 */
public class Options extends OptionsMap {

  private static final Logger logger = LoggerFactory.getLogger(Options.class.getName());

  /**
   * The name of the options file in the preferences folder.
   */
  public static final String OPTIONS_FILE_NAME = "options.xml";

  /**
   * Created lazily by getInstance under the class lock.
   */
  private static Options instance;

  /**
   * The options file or folder set by the host, or null for the preferences folder of the user.
   */
  private static String fixedOptionsFileName;

  /**
   * The framework configurations that could not be loaded.
   */
  private final FrameworksOptionsHandler frameworksOptionsHandler = new FrameworksOptionsHandler();

  /**
   * The options kept in the .framework files of the frameworks folders (the document types).
   */
  private final FrameworkFileStore frameworkFileStore = new FrameworkFileStore();

  /**
   * Creates empty options over the application defaults.
   */
  protected Options() {
    // Builds an empty map over OptionsDefaults.DEFAULT; getInstance then fills it from the file.
    super(false, OptionsDefaults.DEFAULT);
  }

  /**
   * @return The options of the application, loaded from the options file on first use.
   */
  public static synchronized Options getInstance() {
    // Other threads wait on the class lock until the file has been read, so they never receive an
    // unloaded map.
    if (instance == null) {
      instance = new Options();
      instance.loadFromFile();
    }
    return instance;
  }

  /**
   * Sets where the options are kept, instead of the preferences folder of the user. Call it
   * before the first {@link #getInstance()}.
   *
   * @param fileName An options file, or a folder to keep options.xml in.
   */
  public static synchronized void setFixedOptionsFileName(String fileName) {
    // getOptionsFile reads this on every call, so setting it after the first getInstance moves
    // where dumpConfigurationNow writes but not what was loaded.
    fixedOptionsFileName = fileName;
  }

  /**
   * @return The options file.
   */
  public static synchronized File getOptionsFile() {
    File file;
    if (fixedOptionsFileName != null) {
      file = new File(fixedOptionsFileName);
      // A path is used as the file only when it ends in .xml, in any case, and is not a folder.
      // For example, conf/Opts.XML is kept as it is, while conf becomes conf/options.xml and
      // conf/opts.txt becomes conf/opts.txt/options.xml.
      if (file.isDirectory() || !fixedOptionsFileName.toLowerCase().endsWith(".xml")) {
        file = new File(file, OPTIONS_FILE_NAME);
      }
    } else {
      file = new File(UserDirectories.getInstance().getPreferencesDirectory(), OPTIONS_FILE_NAME);
    }
    return file;
  }

  /**
   * Loads the options file, when there is one.
   */
  private void loadFromFile() {
    File file = getOptionsFile();
    // No file means the map keeps only its defaults; a missing file is not treated as an error.
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        load(in);
      } catch (IOException | RuntimeException e) {
        logger.error("Cannot load the options from " + file + ": " + e.getMessage(), e);
      }
    }
  }

  /**
   * Writes the options to the options file now.
   */
  public void dumpConfigurationNow() {
    File file = getOptionsFile();
    File parent = file.getParentFile();
    if (parent != null) {
      // The result of mkdirs is ignored; if the folder cannot be made, opening the stream fails
      // and the failure is logged below.
      parent.mkdirs();
    }
    try (OutputStream out = new FileOutputStream(file)) {
      store(out);
    } catch (IOException e) {
      logger.error("Cannot save the options to " + file + ": " + e.getMessage(), e);
    }
    // Each write has its own try, so the frameworks are saved even when writing the options file
    // failed.
    try {
      frameworkFileStore.saveModifiedFrameworks(null);
    } catch (IOException e) {
      logger.error("Cannot save the frameworks: " + e.getMessage(), e);
    }
  }

  /**
   * Arrays of objects kept in .framework files (the document types) are read together with the
   * ones of the .framework files found in the frameworks folders.
   */
  @Override
  public PersistentObject[] getObjectArrayProperty(String key, Class t) {
    PersistentObject[] value = super.getObjectArrayProperty(key, t);
    // Only element types that implement ExternalPersistentObject are merged with the .framework
    // files; a null type skips the merge.
    if (t != null && ExternalPersistentObject.class.isAssignableFrom(t)) {
      value = (PersistentObject[]) frameworkFileStore.loadObjects(key, value);
    }
    return value;
  }

  /**
   * Objects that came from a .framework file go back to it; the others stay in these options.
   */
  @Override
  public void setObjectArrayProperty(String key, PersistentObject[] val) {
    // The map stores whatever the store returns, so the split between the options file and the
    // .framework files is decided entirely in setObject.
    super.setObjectArrayProperty(key, (PersistentObject[]) frameworkFileStore.setObject(key, val));
  }

  /**
   * @return The store of the options kept in .framework files.
   */
  public FrameworkFileStore getFrameworkFileStore() {
    return frameworkFileStore;
  }

  /**
   * @param key An option key, may be null.
   * @param type The expected type of the value, may be null for any.
   * @return The value stored for the key when it has the type, else null.
   */
  public Object getObject(String key, Class<?> type) {
    // A null key gives null, and a value of the wrong type counts as missing instead of being
    // cast. For example, a String stored under a key that is asked for as an Integer gives null.
    Object value = key != null ? getObjectsMap().get(key) : null;
    if (value != null && type != null && !type.isInstance(value)) {
      value = null;
    }
    return value;
  }

  /**
   * @return The framework configurations that could not be loaded.
   */
  public FrameworksOptionsHandler getFrameworksOptionsHandler() {
    return frameworksOptionsHandler;
  }
}
