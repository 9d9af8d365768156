/*
 * Stands in for the web application that hosts the web-author plugin layer (its deployment
 * descriptor). It starts an embedded Jetty servlet container, maps the plugin servlet dispatcher
 * under /plugins-dispatcher/* and the plugin static resources under /plugin-resources/*, points
 * the plugin manager at a plugins folder (refusing the plugins the licence does not cover) and
 * installs the host's plugin workspace.
 */
package ro.dalvetec.ecss.webapp;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import ro.dalvetec.ecss.webapp.plugin.GitLicenseChecker;
import ro.dalvetec.ecss.webapp.plugin.WebappPluginStaticResources;
import ro.dalvetec.ecss.webapp.plugin.WebappPluginsServletDispatcher;
import ro.dalvetec.exml.plugin.PluginManager;

/**
 * Starts the plugin servlets in an embedded servlet container.
 * Arguments: [plugins folder (default "plugins")] [port (default 8080)].
 */
public class WebappPluginsHost {
  /**
   * Where the dispatcher is mapped.
   */
  public static final String DISPATCHER_MAPPING = "/plugins-dispatcher/*";
  /**
   * Where the static resources are mapped.
   */
  public static final String RESOURCES_MAPPING = "/plugin-resources/*";

  /**
   * @param args [plugins folder] [port].
   * @throws Exception When the server cannot start.
   */
  public static void main(String[] args) throws Exception {
    File pluginsDir = new File(args.length > 0 ? args[0] : "plugins");
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
    Server server = start(pluginsDir, port);
    System.out.println("Plugin servlets of " + pluginsDir.getAbsolutePath() + " served at http://localhost:"
        + server.getURI().getPort() + "/plugins-dispatcher/ and /plugin-resources/");
    server.join();
  }

  /**
   * Starts the container.
   * 
   * @param pluginsDir The plugins folder.
   * @param port The port, 0 for any free port.
   * @return The started server.
   * @throws Exception When the server cannot start.
   */
  public static Server start(File pluginsDir, int port) throws Exception {
    PluginManager.instance = null;
    PluginManager.setPluginsDir(pluginsDir.getAbsolutePath());
    // The web author refuses the plugins its licence does not cover.
    PluginManager.setLicenseChecker(new GitLicenseChecker()::checkLicense);
    WebappHostWorkspace.install();

    Server server = new Server(port);
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setContextPath("/");
    context.addServlet(new ServletHolder(new WebappPluginsServletDispatcher()), DISPATCHER_MAPPING);
    context.addServlet(new ServletHolder(new WebappPluginStaticResources()), RESOURCES_MAPPING);
    server.setHandler(context);
    server.start();
    WebappPluginsServletDispatcher.init(context.getServletContext());
    return server;
  }
}
