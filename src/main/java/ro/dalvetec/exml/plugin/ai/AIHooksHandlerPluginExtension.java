package ro.dalvetec.exml.plugin.ai;

import com.valtevik.positron.api.hook.AIHooksHandler;

import ro.dalvetec.exml.plugin.PluginExtension;

/**
 * A plugin extension ("AIHooksHandler") that gives a handler called around the AI requests.
 */
public interface AIHooksHandlerPluginExtension extends PluginExtension {

  /**
   * @return The handler, may be <code>null</code>.
   */
  AIHooksHandler getHooksHandler();
}
