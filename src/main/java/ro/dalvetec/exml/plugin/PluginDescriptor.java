/*
 * Holds what PluginManager.readDescriptor read from one plugin.xml, plus the extension instances
 * that createExtensions fills in later. The library and extension lists are live and mutable: the
 * reader adds to them through their getters, and getExtensions(type) copies matching entries into
 * a fresh list. Descriptors of disabled plugins are kept too, but their extension fields stay null
 * because no instances are created for them.
 */
package ro.dalvetec.exml.plugin;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * What a plugin.xml file declares: the plugin ID, name, version, its libraries and its extensions.
 */
public class PluginDescriptor {

  /**
   * One extension declared in the plugin descriptor: its type, its implementation class and,
   * for resource extensions, the path it is served under, the folder it comes from and its
   * content security policy.
   */
  public static class PluginExtensionDescription {
    /** The extension type, e.g. "WebappServlet". */
    public String type;
    /** The implementation class name. */
    public String className;
    /** The extension instance, null when the class could not be loaded. */
    public PluginExtension extension;
    /** The same instance as {@link #extension}. */
    public PluginExtension extensionInstance;
    /** The path the extension is served under, may be null. */
    public String path;
    /** The folder of the extension resources, relative to the plugin folder, may be null. */
    public String location;
    /** The content security policy for the served resources, may be null. */
    public String contentSecurityPolicy;

    /**
     * @return The extension instance, null when the class could not be loaded.
     */
    public PluginExtension getPluginExtension() {
      // Prefers extensionInstance; setPluginExtension sets both fields together, so the fallback
      // to extension only matters if a caller wrote the public fields directly.
      return extensionInstance != null ? extensionInstance : extension;
    }

    /**
     * @param instance The extension instance.
     */
    public void setPluginExtension(PluginExtension instance) {
      // Writes both fields so readers of either public field see the same instance.
      this.extension = instance;
      this.extensionInstance = instance;
    }

    @Override
    public String toString() {
      // E.g. "WebappServlet:my.Servlet"; a missing attribute shows as "null".
      return type + ":" + className;
    }
  }

  private String id;
  private String name;
  private String version;
  private String vendor;
  private String description;
  private File baseDir;
  /**
   * readDescriptor sets this only when the root's disabled attribute is exactly "true"; any other
   * value, or no attribute, leaves it false.
   */
  private boolean disabledFromFile;
  /**
   * URLs of the declared library files, resolved against the plugin folder; createExtensions puts
   * them before the folder itself on the class path.
   */
  private final List<URL> libraries = new ArrayList<>();
  /**
   * In declaration order, and only the extension elements that are direct children of the root.
   */
  private final List<PluginExtensionDescription> extensions = new ArrayList<>();

  /** @return The plugin ID. */
  public String getID() {
    return id;
  }

  /** @param id The plugin ID. */
  public void setID(String id) {
    this.id = id;
  }

  /** @return The plugin name. */
  public String getName() {
    return name;
  }

  /** @param name The plugin name. */
  public void setName(String name) {
    this.name = name;
  }

  /** @return The plugin version. */
  public String getVersion() {
    return version;
  }

  /** @param version The plugin version. */
  public void setVersion(String version) {
    this.version = version;
  }

  /** @return The vendor. */
  public String getVendor() {
    return vendor;
  }

  /** @param vendor The vendor. */
  public void setVendor(String vendor) {
    this.vendor = vendor;
  }

  /** @return The description. */
  public String getDescription() {
    return description;
  }

  /** @param description The description. */
  public void setDescription(String description) {
    this.description = description;
  }

  /** @return The plugin folder. */
  public File getBaseDir() {
    return baseDir;
  }

  /** @param baseDir The plugin folder. */
  public void setBaseDir(File baseDir) {
    this.baseDir = baseDir;
  }

  /** @return <code>true</code> when the plugin descriptor marks the plugin as disabled. */
  public boolean isDisabledFromFile() {
    return disabledFromFile;
  }

  /** @param disabled <code>true</code> when the plugin descriptor marks the plugin as disabled. */
  public void setDisabledFromFile(boolean disabled) {
    this.disabledFromFile = disabled;
  }

  /** @return The libraries of the plugin. */
  public List<URL> getLibraries() {
    return libraries;
  }

  /** @return All the declared extensions. */
  public List<PluginExtensionDescription> getExtensions() {
    return extensions;
  }

  /**
   * @param type An extension type.
   * @return The declared extensions of that type, in declaration order.
   */
  public List<PluginExtensionDescription> getExtensions(String type) {
    List<PluginExtensionDescription> result = new ArrayList<>();
    for (PluginExtensionDescription d : extensions) {
      // Exact, case-sensitive match; a description whose type attribute was missing (null) never
      // matches.
      if (type.equals(d.type)) {
        result.add(d);
      }
    }
    return result;
  }

  @Override
  public String toString() {
    // Name, else ID, then the version: "My plugin" with "1.0" gives "My plugin 1.0"; with no name,
    // ID or version the text is "null".
    return (name != null ? name : id) + (version != null ? " " + version : "");
  }
}
