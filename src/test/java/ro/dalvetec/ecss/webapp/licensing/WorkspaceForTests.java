/*
 * Registers a proxied WebappPluginWorkspace as the global plugin workspace; calling install again
 * replaces the earlier one.
 */
package ro.dalvetec.ecss.webapp.licensing;

import java.lang.reflect.Proxy;

import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.exml.workspace.api.PluginResourceBundle;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.i18n.I18nManager;

/**
 * Installs a web application workspace that answers only the resource bundle, from the
 * product's English messages.
 */
final class WorkspaceForTests {
  private WorkspaceForTests() {
  }

  static void install() {
    // Each key is looked up in I18nManager at the moment it is asked for.
    PluginResourceBundle bundle = key -> I18nManager.getInstance().getString(key);
    Object workspace = Proxy.newProxyInstance(WorkspaceForTests.class.getClassLoader(),
        new Class<?>[] {WebappPluginWorkspace.class},
        (proxy, method, args) -> "getResourceBundle".equals(method.getName()) ? bundle : null);
    PluginWorkspaceProvider.setPluginWorkspace((WebappPluginWorkspace) workspace);
  }
}
