/*
 * Reads all plugins once, when the first getInstance call runs the constructor. For each
 * configured folder it reads every subfolder's plugin.xml, passes the descriptor to the license
 * checker, creates the extension objects through one class loader per plugin and keeps the result.
 * The static settings are read only during that scan, so they must be set before the first
 * getInstance. Setting instance to null makes the next call scan again. A failure in one plugin is
 * logged and skips only that plugin.
 */
package ro.dalvetec.exml.plugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.dalvetec.exml.plugin.PluginDescriptor.PluginExtensionDescription;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Finds the plugins, reads their plugin.xml descriptors and creates their extensions. Each
 * sub-folder of the plugins folders that holds a plugin.xml is a plugin:
 *
 * <pre>
 * &lt;plugin id="my.plugin" name="My plugin" version="1.0" vendor="Me"&gt;
 *   &lt;runtime&gt;&lt;library name="lib/my.jar"/&gt;&lt;/runtime&gt;
 *   &lt;extension type="WebappServlet" class="my.Servlet"/&gt;
 *   &lt;extension type="WebappStaticResourcesFolder" path="/my/" location="web/"/&gt;
 * &lt;/plugin&gt;
 * </pre>
 *
 * A plugin whose root has disabled="true" is read but its extensions are not created.
 */
public class PluginManager {

  private static final Logger logger = LoggerFactory.getLogger(PluginManager.class.getName());

  /** The plugin descriptor file name. */
  public static final String PLUGIN_DESCRIPTOR = "plugin.xml";

  /**
   * The instance; set it to null to read the plugins again on the next {@link #getInstance()}.
   */
  public static PluginManager instance;

  private static String pluginsDir;
  private static String userPluginsDir;
  private static Consumer<PluginDescriptor> licenseChecker;

  /**
   * The loaded plugins.
   */
  private List<Plugin> plugins = new ArrayList<>();

  /**
   * Reads the plugins from the plugins folders.
   */
  protected PluginManager() {
    // Installed plugins come first, then the user's, so on a duplicate ID, lookups such as
    // getPluginFolderLocation return the installed one.
    for (File dir : getPluginsDirs()) {
      loadPluginsFrom(dir);
    }
  }

  /**
   * @return The plugin manager, reading the plugins on first use.
   */
  public static synchronized PluginManager getInstance() {
    if (instance == null) {
      instance = new PluginManager();
    }
    return instance;
  }

  /**
   * @param dir The folder of the installed plugins.
   */
  public static void setPluginsDir(String dir) {
    pluginsDir = dir;
  }

  /**
   * @param checker Called with each plugin read, before its extensions are created; a plugin it
   *          refuses with a {@link PluginLicensingException} is not loaded. <code>null</code> for none.
   */
  public static void setLicenseChecker(Consumer<PluginDescriptor> checker) {
    licenseChecker = checker;
  }

  /**
   * @param dir The folder of the plugins the user installed, may be null.
   */
  public static void setUserPluginsDir(String dir) {
    userPluginsDir = dir;
  }

  /**
   * @return The plugins folders: the installed plugins folder ("plugins" in the installation
   *         folder unless set) and the user plugins folder.
   */
  static List<File> getPluginsDirs() {
    List<File> dirs = new ArrayList<>();
    // An explicit folder replaces the installation default; if neither is available, only the user
    // folder, when set, is scanned.
    if (pluginsDir != null) {
      dirs.add(new File(pluginsDir));
    } else {
      File installDir = EditorVariables.getInstallDir();
      if (installDir != null) {
        dirs.add(new File(installDir, "plugins"));
      }
    }
    if (userPluginsDir != null) {
      dirs.add(new File(userPluginsDir));
    }
    return dirs;
  }

  private void loadPluginsFrom(File dir) {
    // Only direct subfolders count as plugins; listFiles gives null when dir is missing or
    // unreadable, and then nothing is loaded from it.
    File[] children = dir.listFiles(File::isDirectory);
    if (children != null) {
      // Sorted by path name, so plugins in one folder always load in the same order, whatever the
      // file system lists first.
      Arrays.sort(children);
      for (File pluginDir : children) {
        File descriptorFile = new File(pluginDir, PLUGIN_DESCRIPTOR);
        if (descriptorFile.isFile()) {
          try {
            PluginDescriptor descriptor = readDescriptor(descriptorFile);
            // Runs before any plugin class is loaded, so a refused plugin never gets a class
            // loader and the catch below leaves it out.
            if (licenseChecker != null) {
              licenseChecker.accept(descriptor);
            }
            // A disabled plugin still gets a Plugin entry, so its descriptor stays visible, but
            // none of its classes are loaded.
            if (!descriptor.isDisabledFromFile()) {
              createExtensions(descriptor);
            }
            plugins.add(new Plugin(descriptor));
          } catch (Exception e) {
            logger.error("Cannot load the plugin from " + pluginDir + ": " + e.getMessage(), e);
          }
        }
      }
    }
  }

  /**
   * Reads a plugin descriptor.
   *
   * @param descriptorFile The plugin.xml file.
   * @return The descriptor; its extensions are not created yet.
   * @throws Exception When the file cannot be read.
   */
  static PluginDescriptor readDescriptor(File descriptorFile) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Names are compared by local name below; because the external DTD is not loaded, a DOCTYPE
    // naming a missing DTD does not stop reading.
    factory.setNamespaceAware(true);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    Document doc = builder.parse(descriptorFile);
    Element root = doc.getDocumentElement();
    PluginDescriptor descriptor = new PluginDescriptor();
    File baseDir = descriptorFile.getAbsoluteFile().getParentFile();
    descriptor.setBaseDir(baseDir);
    descriptor.setID(attr(root, "id"));
    descriptor.setName(attr(root, "name"));
    descriptor.setVersion(attr(root, "version"));
    descriptor.setVendor(attr(root, "vendor"));
    descriptor.setDescription(attr(root, "description"));
    descriptor.setDisabledFromFile("true".equals(attr(root, "disabled")));
    // Searches all descendants, so a library element counts wherever it sits, not only inside
    // runtime; one without a name is skipped.
    NodeList libraries = root.getElementsByTagName("library");
    for (int i = 0; i < libraries.getLength(); i++) {
      String name = attr((Element) libraries.item(i), "name");
      if (name != null) {
        descriptor.getLibraries().add(new File(baseDir, name).toURI().toURL());
      }
    }
    // Unlike libraries, extensions are taken only from the root's direct children.
    NodeList children = root.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      if (n instanceof Element && "extension".equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) {
        Element e = (Element) n;
        PluginExtensionDescription d = new PluginExtensionDescription();
        d.type = attr(e, "type");
        d.className = attr(e, "class");
        d.path = attr(e, "path");
        d.location = attr(e, "location");
        d.contentSecurityPolicy = attr(e, "contentSecurityPolicy");
        descriptor.getExtensions().add(d);
      }
    }
    return descriptor;
  }

  private static String attr(Element e, String name) {
    // Tells a missing attribute (null) apart from an empty one (""), which getAttribute alone
    // would not.
    return e.hasAttribute(name) ? e.getAttribute(name) : null;
  }

  /**
   * Creates the extension instances of a plugin with a class loader over its libraries.
   *
   * @param descriptor The plugin descriptor.
   * @throws MalformedURLException When the plugin folder has no URL.
   */
  static void createExtensions(PluginDescriptor descriptor) throws MalformedURLException {
    List<URL> urls = new ArrayList<>(descriptor.getLibraries());
    // The plugin folder goes after the libraries on the class path, so loose classes in it are
    // found too; File.toURI ends an existing folder's URI with a slash, which URLClassLoader needs
    // to read it as a folder.
    urls.add(descriptor.getBaseDir().toURI().toURL());
    // The application's loader is the parent, so by the usual parent-first search a class it can
    // load wins over a same-named one in the plugin.
    ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), PluginManager.class.getClassLoader());
    for (PluginExtensionDescription d : descriptor.getExtensions()) {
      if (d.className != null) {
        try {
          // Needs a no-argument constructor the loader can call; each declaration gets its own new
          // instance, even for a repeated class.
          Object instance = loader.loadClass(d.className).getDeclaredConstructor().newInstance();
          if (instance instanceof PluginExtension) {
            d.setPluginExtension((PluginExtension) instance);
          } else {
            logger.warn("The extension class " + d.className + " of " + descriptor + " is not a plugin extension.");
          }
        } catch (ReflectiveOperationException | LinkageError e) {
          logger.error("Cannot create the extension " + d.className + " of " + descriptor + ": " + e, e);
        }
      }
    }
  }

  /**
   * @return The loaded plugins.
   */
  public List<Plugin> getPlugins() {
    // A read-only view of the live list, not a copy.
    return Collections.unmodifiableList(plugins);
  }

  /**
   * @return The descriptors of the loaded plugins.
   */
  public List<PluginDescriptor> getPluginDescriptors() {
    List<PluginDescriptor> result = new ArrayList<>(plugins.size());
    for (Plugin p : plugins) {
      result.add(p.getDescriptor());
    }
    return result;
  }

  /**
   * @param pluginId A plugin ID.
   * @return The folder of the plugin, or null when no plugin has that ID.
   */
  public File getPluginFolderLocation(String pluginId) {
    for (Plugin p : plugins) {
      // A null ID matches no plugin; the first plugin with the ID wins.
      if (pluginId != null && pluginId.equals(p.getDescriptor().getID())) {
        return p.getDescriptor().getBaseDir();
      }
    }
    return null;
  }
}
