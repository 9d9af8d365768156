package ro.dalvetec.exml.workspace.api.ai;

import java.util.List;
import java.util.Map;

import com.valtevik.positron.api.hook.AIHooksHandler;

import ro.dalvetec.exml.plugin.PluginDescriptor;

/**
 * Gives the AI add-on the hooks handlers contributed by plugins.
 */
public interface AIHooksInvocationHandlersProvider {

  /**
   * @return The handlers.
   */
  List<AIHooksHandler> loadAIHooksInvocationHandlers();

  /**
   * @return Each handler with the plugin that contributed it.
   */
  Map<AIHooksHandler, PluginDescriptor> getAIHookHandlerPlugins();
}
