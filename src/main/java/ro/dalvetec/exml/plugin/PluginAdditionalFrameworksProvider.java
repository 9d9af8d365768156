/*
 * Lists the frameworks folders that loaded plugins declare, and finds which plugin folder holds a
 * given folder. The first asks PluginManager for its descriptors, which reads all plugins on first
 * use. The second looks on disk for the plugin.xml file name.
 */
package ro.dalvetec.exml.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.plugin.PluginDescriptor.PluginExtensionDescription;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Gives the frameworks folders that plugins add: the "AdditionalFrameworks" extensions, whose
 * location is relative to the plugin folder.
 */
public class PluginAdditionalFrameworksProvider implements EditorVariables.AdditionalFrameworksProvider {

  /** The extension type of a frameworks folder. */
  public static final String ADDITIONAL_FRAMEWORKS = "AdditionalFrameworks";

  @Override
  public File[] getAdditionalFrameworksDirs() {
    List<File> dirs = new ArrayList<>();
    for (PluginDescriptor descriptor : PluginManager.getInstance().getPluginDescriptors()) {
      // Plugins marked disabled in plugin.xml are still in the list but add no folders.
      if (!descriptor.isDisabledFromFile()) {
        for (PluginExtensionDescription d : descriptor.getExtensions(ADDITIONAL_FRAMEWORKS)) {
          if (d.location != null) {
            // Resolved against the plugin folder, e.g. location "frameworks" under /opt/p gives
            // /opt/p/frameworks; whether it exists is not checked.
            dirs.add(new File(descriptor.getBaseDir(), d.location));
          }
        }
      }
    }
    return dirs.toArray(new File[0]);
  }

  /**
   * @param dir A folder.
   * @return The nearest folder above it that holds a plugin descriptor, or null.
   */
  public File getParentPluginDir(File dir) {
    // The search starts at the parent, so dir itself is never checked even if it holds plugin.xml.
    File parent = dir != null ? dir.getAbsoluteFile().getParentFile() : null;
    while (parent != null) {
      if (new File(parent, PluginManager.PLUGIN_DESCRIPTOR).isFile()) {
        return parent;
      }
      parent = parent.getParentFile();
    }
    return null;
  }
}
