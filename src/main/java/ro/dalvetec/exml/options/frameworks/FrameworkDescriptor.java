package ro.dalvetec.exml.options.frameworks;

import java.io.File;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A reference to an Oxygen XML EXF framework.
 * 
 * @see FrameworkCompiler
 */
public class FrameworkDescriptor {
  /**
   * The EXF file extension.
   */
  public static final String EXF_EXTENSION = ".exf";
  /**
   * Name of the base framework. The compiler matches it against other descriptors' display names.
   * Null or empty means there is no base.
   */
  private String name;
  private String displayName;
  private URL url;

  /**
   * Constructs a framework reference.
   *
   * @param name        Name of the base framework.
   * @param displayName Display name of this framework.
   * @param url         URL of the framework.
   */
  public FrameworkDescriptor(String name, String displayName, URL url) {
    this.name = name;
    this.displayName = displayName;
    this.url = url;
  }

  /**
   * Constructs a framework reference.
   *
   * @param name        Name of the base framework.
   * @param displayName Display name of this framework.
   * @param file        File of the framework.
   */
  public FrameworkDescriptor(String name, String displayName, File file) {
    this.name = name;
    this.displayName = displayName;
    try {
      // The file is turned into a URL here, so this instance keeps only a URL.
      this.url = DescriptorUrls.toUrl(file);
    } catch (MalformedURLException e) {
      // Rethrown unchecked so the constructor keeps no checked exception.
      throw new UncheckedIOException(e);
    }
  }

  /**
   * @return The location from which the framework descriptor file is to be or
   * was loaded from.
   */
  public URL getUrl() {
    return url;
  }

  /**
   * @return Display name of this framework.
   */
  public String getDisplayName() {
    return displayName;
  }
  
  /**
   * @return Name to identify the base framework.
   */
  public String getName() {
    return name;
  }

  /**
   * Checks if the file is of EXF type.
   *
   * @param fileName Name of the file to check.
   * @return         <code>true</code> if input file is of EXF type, <code>false</code> otherwise.
   */
  public static boolean isExfFile(String fileName){
    // The match is case-sensitive and null gives false. For example, "a.exf" gives true and
    // "a.EXF" gives false.
    return fileName != null && fileName.endsWith(EXF_EXTENSION);
  }
  
  @Override
  public String toString() {
    // The display name is the text form. It may be null if null was passed in.
    return displayName;
  }
}
