/*
 * Stands in for the plugin workspace of the web application host (the web application installs
 * its own workspace, which is not rebuilt). It answers what the plugin layer asks of it: the
 * options storage (kept in the application options), the message bundle, the global object
 * properties and the messages, which are logged; every other call answers nothing.
 */
package ro.dalvetec.ecss.webapp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.options.WSOptionsStorage;

/**
 * The plugin workspace of the web application host (stand-in).
 */
public final class WebappHostWorkspace {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(WebappHostWorkspace.class.getName());

  /**
   * No instances.
   */
  private WebappHostWorkspace() {
  }

  /**
   * Creates the workspace and makes it the current one.
   * 
   * @return The workspace.
   */
  public static WebappPluginWorkspace install() {
    Map<String, Object> globals = new ConcurrentHashMap<String, Object>();
    WSOptionsStorage storage = (WSOptionsStorage) Proxy.newProxyInstance(
        WebappHostWorkspace.class.getClassLoader(), new Class<?>[] {WSOptionsStorage.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "getOption":
            case "getSecretOption": {
              String value = Options.getInstance().getStringProperty((String) args[0]);
              return value != null ? value : args[1];
            }
            case "setOption":
            case "setSecretOption":
              Options.getInstance().setStringProperty((String) args[0], (String) args[1]);
              return null;
            default:
              return null;
          }
        });
    InvocationHandler handler = (proxy, method, args) -> {
      switch (method.getName()) {
        case "getOptionsStorage":
          return storage;
        case "getGlobalObjectProperty":
          return globals.get((String) args[0]);
        case "setGlobalObjectProperty":
          if (args[1] == null) {
            globals.remove((String) args[0]);
          } else {
            globals.put((String) args[0], args[1]);
          }
          return null;
        case "showErrorMessage":
          logger.error(args[0]);
          return null;
        case "showInformationMessage":
          logger.info(args[0]);
          return null;
        case "hashCode":
          return System.identityHashCode(proxy);
        case "equals":
          return proxy == args[0];
        case "toString":
          return "Web application host workspace";
        default:
          if (method.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, method, args);
          }
          return emptyAnswer(method.getReturnType());
      }
    };
    WebappPluginWorkspace workspace = (WebappPluginWorkspace) Proxy.newProxyInstance(
        WebappHostWorkspace.class.getClassLoader(), new Class<?>[] {WebappPluginWorkspace.class}, handler);
    PluginWorkspaceProvider.setPluginWorkspace(workspace);
    return workspace;
  }

  /**
   * @param type A return type.
   * @return Nothing of that type: false, zero or <code>null</code>.
   */
  private static Object emptyAnswer(Class<?> type) {
    if (type == boolean.class) {
      return Boolean.FALSE;
    } else if (type == long.class) {
      return 0L;
    } else if (type == int.class) {
      return 0;
    }
    return null;
  }
}
