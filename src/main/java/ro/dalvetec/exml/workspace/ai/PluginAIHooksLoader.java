/*
 * Finds the AI hooks handlers that plugins contribute and maps each handler to the plugin
 * descriptor that declared it. getAIHookHandlerPlugins scans the extensions registered as
 * "AIHooksHandler" that are AIHooksHandlerPluginExtension instances. loadAIHooksInvocationHandlers
 * rebuilds that map on each call and returns only its keys.
 */
package ro.dalvetec.exml.workspace.ai;

import com.valtevik.positron.api.hook.AIHooksHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginDescriptor.PluginExtensionDescription;
import ro.dalvetec.exml.plugin.PluginExtension;
import ro.dalvetec.exml.plugin.PluginManager;
import ro.dalvetec.exml.plugin.ai.AIHooksHandlerPluginExtension;
import ro.dalvetec.exml.workspace.api.ai.AIHooksInvocationHandlersProvider;

/**
 * Loads AI hooks handlers from plugins with the "AIHooksHandler" extension.
 */
public class PluginAIHooksLoader implements AIHooksInvocationHandlersProvider {

  /**
   * @see ro.dalvetec.exml.workspace.api.ai.AIHooksInvocationHandlersProvider#loadAIHooksInvocationHandlers()
   */
  @Override
  public List<AIHooksHandler> loadAIHooksInvocationHandlers() {
    // The keys are copied into a new list in the map's insertion order, so callers can modify the
    // list without touching the map.
    return new ArrayList<>(getAIHookHandlerPlugins().keySet());
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.ai.AIHooksInvocationHandlersProvider#getAIHookHandlerPlugins()
   */
  @Override
  public Map<AIHooksHandler, PluginDescriptor> getAIHookHandlerPlugins() {
    // LinkedHashMap keeps the handlers in plugin order and then in extension order.
    Map<AIHooksHandler, PluginDescriptor> toReturn = new LinkedHashMap<>();
    PluginManager pluginManager = PluginManager.getInstance();
    List<PluginDescriptor> pluginDescriptors = pluginManager.getPluginDescriptors();
    for (PluginDescriptor pluginDescriptor : pluginDescriptors) {
      List<PluginExtensionDescription> hookHandlerExtensions = pluginDescriptor.getExtensions("AIHooksHandler");
      if (hookHandlerExtensions != null) {
        for (PluginExtensionDescription pluginExtDescr : hookHandlerExtensions) {
          PluginExtension pluginExt = pluginExtDescr.getPluginExtension();
          if (pluginExt instanceof AIHooksHandlerPluginExtension) {
            AIHooksHandlerPluginExtension aiPluginExt = (AIHooksHandlerPluginExtension) pluginExt;
            // Extensions that return no handler are left out.
            AIHooksHandler handler = aiPluginExt.getHooksHandler();
            if (handler != null) {
              // If equals matches a handler that is already present, the entry keeps its first
              // position but is remapped to this later plugin descriptor.
              toReturn.put(handler, pluginDescriptor);
            } 
          }
        }
      }
    }
    return toReturn;
  }
}
