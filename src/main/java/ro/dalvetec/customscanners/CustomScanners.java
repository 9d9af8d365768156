/*
 * Reads the user's engine configurations from the options under CUSTOM_PARSERS_KEY on every call,
 * with no cache. From them it answers two questions: which engine native names handle a content
 * type, and which configuration an engine name refers to, wrapped in a new CustomErrorScanner. One
 * shared instance is used, and it holds no state of its own.
 */
package ro.dalvetec.customscanners;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.document.Descriptor;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.options.PersistentObject;

/**
 * The validation engines the user added in the options ("custom.validation.parsers.v9.2"), and
 * Saxon-EE, a commercial engine that is not present in this build.
 */
public class CustomScanners {

  /**
   * The options key of the engines the user added.
   */
  public static final String CUSTOM_PARSERS_KEY = "custom.validation.parsers.v9.2";

  /**
   * The instance.
   */
  private static final CustomScanners INSTANCE = new CustomScanners();

  /**
   * @return The instance.
   */
  public static CustomScanners getInstance() {
    return INSTANCE;
  }

  /**
   * @return The engines the user added.
   */
  public List<PluggableErrorScannerConfiguration> getConfigurations() {
    List<PluggableErrorScannerConfiguration> configurations = new ArrayList<PluggableErrorScannerConfiguration>();
    PersistentObject[] stored = Options.getInstance()
        .getObjectArrayProperty(CUSTOM_PARSERS_KEY, PluggableErrorScannerConfiguration.class);
    // When nothing is stored, the result is an empty list rather than null.
    if (stored != null) {
      for (PersistentObject configuration : stored) {
        configurations.add((PluggableErrorScannerConfiguration) configuration);
      }
    }
    return configurations;
  }

  /**
   * @param inputType The content type to validate.
   * @param withSaxonEE <code>true</code> to list Saxon-EE when it is present.
   * @return The names of the engines for the content type.
   */
  public List<String> getEngineNames(String inputType, boolean withSaxonEE) {
    List<String> names = new ArrayList<String>();
    for (PluggableErrorScannerConfiguration configuration : getConfigurations()) {
      // Matching is exact and case sensitive; a null inputType matches nothing and gives an empty
      // list.
      if (inputType != null && inputType.equals(configuration.getInputType())) {
        names.add(configuration.getNativeName());
      }
    }
    return names;
  }

  /**
   * @param engineName The engine name.
   * @param document The document.
   * @param schema The schema, <code>null</code> if none.
   * @return The scanner.
   * @throws IOException If the engine is not present.
   */
  public ErrorScanner createScanner(String engineName, Descriptor document, SchemaDescriptor schema)
      throws IOException {
    for (PluggableErrorScannerConfiguration configuration : getConfigurations()) {
      // The first configuration whose native name equals the given name wins, so any later
      // duplicate is never reached.
      if (configuration.getNativeName().equals(engineName)) {
        return new CustomErrorScanner(configuration);
      }
    }
    // This is also reached when no engines are stored at all.
    throw new IOException("The validation engine " + engineName + " is not present.");
  }
}
