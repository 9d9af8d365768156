/*
 * Builds a base schema descriptor from a location string and a type code, for validating a set of
 * files. The string must be an absolute URL; otherwise construction fails with
 * IllegalArgumentException.
 */
package ro.dalvetec.exml.project.schema;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A schema given by its location and type, to validate a set of files against.
 */
public class SchemaDescriptor extends ro.dalvetec.basic.xml.schema.SchemaDescriptor {

  /**
   * Constructor.
   *
   * @param location The schema URL.
   * @param type The schema type (1 DTD, 2 XML Schema, 3 RELAX NG, 4 RELAX NG compact, 7 Schematron,
   * 9 NVDL).
   */
  public SchemaDescriptor(String location, int type) {
    // super must be the first statement, so the string is converted to a URL in a static helper
    // within the argument list.
    super(new URL[] {toURL(location)}, type, 0);
  }

  /**
   * @param location A URL.
   *
   * @return The URL.
   */
  private static URL toURL(String location) {
    try {
      return new URL(location);
    } catch (MalformedURLException e) {
      // The checked exception becomes unchecked, keeping its message and cause, so the constructor
      // declares nothing.
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }
}
