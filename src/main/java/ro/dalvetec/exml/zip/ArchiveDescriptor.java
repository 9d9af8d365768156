/*
 * Holds one archive type as a description, an extension array, a type number and a predefined
 * flag. Equality and the hash use only the type number and the extensions, compared element by
 * element in order, so the description and the flag do not count: two descriptors of type 1 with
 * extensions {zip, jar} are equal however they are described. clone copies the extension array so
 * that later changes to one array do not reach the other.
 */
package ro.dalvetec.exml.zip;

import java.util.Arrays;

import ro.dalvetec.options.PersistentObject;

/**
 * An archive type: its description, the file extensions that mark it and the archive type number
 * that selects its driver and its validation scanner. Predefined descriptors cannot be changed
 * or removed by the user.
 */
public class ArchiveDescriptor implements PersistentObject, Cloneable {

  private String description;
  private String[] extensions;
  private int type;
  private boolean predefined;

  /**
   * Constructor.
   */
  public ArchiveDescriptor() {
    // Starts with an empty extension array rather than null, so getExtensions can be iterated at
    // once.
    this(null, new String[0], 0, false);
  }

  /**
   * A descriptor the user defined.
   *
   * @param description The description.
   * @param extensions The file extensions.
   * @param type The archive type number.
   */
  public ArchiveDescriptor(String description, String[] extensions, int type) {
    this(description, extensions, type, false);
  }

  /**
   * @param description The description.
   * @param extensions The file extensions.
   * @param type The archive type number.
   * @param predefined <code>true</code> for a descriptor of the application.
   */
  public ArchiveDescriptor(String description, String[] extensions, int type, boolean predefined) {
    this.description = description;
    // The array is stored as given, so the caller and this descriptor share it.
    this.extensions = extensions;
    this.type = type;
    this.predefined = predefined;
  }

  /** @return The description. */
  public String getDescription() {
    return description;
  }

  /** @return The file extensions. */
  public String[] getExtensions() {
    // Returns the stored array itself; changing its elements changes this descriptor's equality
    // and hash.
    return extensions;
  }

  /** @param extensions The file extensions. */
  public void setExtensions(String[] extensions) {
    this.extensions = extensions;
  }

  /** @return The archive type number. */
  public int getType() {
    return type;
  }

  /** @return <code>true</code> for a descriptor of the application. */
  public boolean isPredefined() {
    return predefined;
  }

  @Override
  public boolean equals(Object obj) {
    // Order counts: {zip, jar} differs from {jar, zip}.
    return obj instanceof ArchiveDescriptor && type == ((ArchiveDescriptor) obj).type
        && Arrays.equals(extensions, ((ArchiveDescriptor) obj).extensions);
  }

  @Override
  public int hashCode() {
    // Mixes the same two fields equals compares, so equal descriptors hash alike.
    return Arrays.hashCode(extensions) * 31 + type;
  }

  @Override
  public Object clone() {
    try {
      ArchiveDescriptor c = (ArchiveDescriptor) super.clone();
      // super.clone copies fields shallowly, so without this the clone would share the extension
      // array.
      c.extensions = extensions != null ? extensions.clone() : null;
      return c;
    } catch (CloneNotSupportedException e) {
      // Cannot happen, as the class implements Cloneable.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    // For example "ZIP [zip, jar]"; a null description prints as "null".
    return description + " " + Arrays.toString(extensions);
  }
}
