/*
 * Builds the supported-property filter from the known types of a serialization setup. A null setup
 * hands null to SupportedProperties.
 */
package ro.dalvetec.options;

import ro.dalvetec.exml.options.OptionSerialization;

/**
 * Chooses the options written to a file, as a serialization setup allows.
 */
public class OptionsSerializer extends SupportedProperties {

  /**
   * @param config How the options are serialized.
   */
  public OptionsSerializer(OptionSerialization config) {
    super(config != null ? config.getKnownTypes() : null);
  }
}
