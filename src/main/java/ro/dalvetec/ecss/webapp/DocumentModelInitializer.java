/*
 * Holds a flag shared by the whole process that says whether document models may be built.
 * activate first prepares the plugins and only then sets the flag, so isActive never reports true
 * before the plugins are loaded. deactivate clears the flag.
 */
package ro.dalvetec.ecss.webapp;

import ro.dalvetec.exml.plugin.PluginManager;

/**
 * Makes the web author ready to build document models: prepares the plugins (their extensions
 * take part in every model) and marks the model support active until the application is
 * disposed. Models are built only while it is active.
 */
public class DocumentModelInitializer {
  /**
   * <code>true</code> while document models may be built.
   */
  private static volatile boolean active;

  /**
   * Loads the plugins of the plugins folders, so their extensions are known before the first model.
   */
  public void prepare() {
    // The call is made only so that the plugin manager is created, which loads the plugins; its
    // result is not used.
    PluginManager.getInstance();
  }

  /**
   * Starts the model support.
   */
  public void activate() {
    prepare();
    // Set after prepare returns, so a thread that sees the flag as true knows the plugins are
    // already loaded.
    active = true;
  }

  /**
   * Stops the model support.
   */
  public void deactivate() {
    active = false;
  }

  /**
   * @return <code>true</code> while document models may be built.
   */
  public static boolean isActive() {
    return active;
  }
}
