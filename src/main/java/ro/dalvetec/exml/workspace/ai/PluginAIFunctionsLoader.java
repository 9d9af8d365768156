/*
 * Loads external AI functions from plugins. Each extension registered as "AIFunctions" is asked
 * for its functions through a public no-argument getExternalAIFunctions method found by
 * reflection, so the extension does not have to implement a particular interface. Results are
 * appended into a new list on every call, in plugin order and then extension order. An extension
 * that fails only logs an error and contributes nothing.
 */
package ro.dalvetec.exml.workspace.ai;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginDescriptor.PluginExtensionDescription;
import ro.dalvetec.exml.plugin.PluginExtension;
import ro.dalvetec.exml.plugin.PluginManager;
import ro.dalvetec.exml.plugin.ai.ExternalAIFunction;
import ro.dalvetec.exml.workspace.api.ai.ExternalAIFunctionsProvider;

/**
 * Loads external AI functions from plugins with the "AIFunctions" extension.
 */
public class PluginAIFunctionsLoader implements ExternalAIFunctionsProvider {

  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(PluginAIFunctionsLoader.class.getName());

  /**
   * @see ro.dalvetec.exml.workspace.api.ai.ExternalAIFunctionsProvider#loadAIFunctions()
   */
  @Override
  public List<ExternalAIFunction> loadAIFunctions() {
    List<ExternalAIFunction> extFunctions = new ArrayList<>();
    List<PluginDescriptor> pluginDescriptors = PluginManager.getInstance().getPluginDescriptors();
    for (PluginDescriptor pluginDescriptor : pluginDescriptors) {
      List<PluginExtensionDescription> extensions = pluginDescriptor.getExtensions("AIFunctions");
      if (extensions != null) {
        for (PluginExtensionDescription pluginExtDescr : extensions) {
          PluginExtension pluginExt = pluginExtDescr.getPluginExtension();
          // The functions getter is looked up by reflection on any extension type.
          if (pluginExt != null) {
            try {
              Class<?> extensionClass = pluginExt.getClass();
              // getMethod finds only public methods, including inherited ones. If no such method
              // exists, a NoSuchMethodException is thrown and caught below.
              Method method = extensionClass.getMethod("getExternalAIFunctions");
              method.setAccessible(true);
              @SuppressWarnings("unchecked")
              List<ExternalAIFunction> functions = (List<ExternalAIFunction>) method.invoke(pluginExt);
              if (functions != null && !functions.isEmpty()) {
                extFunctions.addAll(functions);
              }
            } catch (Throwable t) {
              // Catching Throwable keeps one broken extension from stopping the loop; its
              // functions are simply absent from the result.
              LOGGER.error(t.getMessage(), t);
            }
          }
        }
      }
    }
    return extFunctions;
  }
}
