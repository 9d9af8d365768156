package ro.dalvetec.template;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Flow;
import java.util.stream.Collectors;

import ro.dalvetec.exml.plugin.Plugin;
import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginManager;

/**
 * Helper for adding and removing the AI add-on plugin from the internal plugin list.
 */
final class PositronAddonPlugins {

  private PositronAddonPlugins(){}
  
  /**
   * Removes the AI add-on from the internal plugin list. 
   * @throws Exception If something is wrong in the reflection calls.
   */
  public static void removePositronAddon() throws Exception {
    // The plugin list is a private field of PluginManager reached through reflection. Renaming
    // that field makes this throw NoSuchFieldException.
    Field fieldPlugins = PluginManager.class.getDeclaredField("plugins");
    fieldPlugins.setAccessible(true);
    PluginManager pluginManager = PluginManager.getInstance();

    @SuppressWarnings("unchecked")
    List<Plugin> plugins = (List<Plugin>)fieldPlugins.get(pluginManager);
    // Builds a new list and swaps it in, leaving the original list object unchanged. Every plugin
    // must have a descriptor with a non-null ID, or the filter throws.
    List<Plugin> newPlugins = plugins.stream()
              .filter(plugin -> {return !plugin.getDescriptor().getID().equals("oxygen.ai.positron.addon");})
              .collect(Collectors.toList());

    fieldPlugins.set(pluginManager, newPlugins);
  }
  
  /**
   * Adds an empty AI add-on plugin to the internal PluginManager list.
   * @param version String which describes the plugin version.
   * @throws Exception If something is wrong in the reflection calls.
   */
  public static void addPositronAddon(String version) throws Exception {
    PluginDescriptor pluginDescriptor = new PluginDescriptor();
    pluginDescriptor.setID("oxygen.ai.positron.addon");
    pluginDescriptor.setVersion(version);

    Field fieldPlugins = PluginManager.class.getDeclaredField("plugins");
    fieldPlugins.setAccessible(true);
    PluginManager pluginManager = PluginManager.getInstance();

    @SuppressWarnings("unchecked")
    List<Plugin> plugins = new ArrayList<Plugin>((List<Plugin>)fieldPlugins.get(pluginManager));

    // There is no check for an existing entry, so calling this twice adds the add-on twice.
    plugins.add(new Plugin(pluginDescriptor));
    fieldPlugins.set(pluginManager, plugins);
  }
  
  /**
   * Implementation helper that provides a SingleItem Publisher for a specified item.
   *
   */
  public static class SingleItemPublisher implements Flow.Publisher<String> {
    
    /**
     * String item
     */
    private final String item;

    /**
     * Constructor which assigns a 'single' item to the Publisher.
     * 
     * @param item String item which the Publisher will publish.
     */
    public SingleItemPublisher(String item) {
      this.item = item;
    }

    @Override
    public void subscribe(Flow.Subscriber<? super String> subscriber) {
      subscriber.onSubscribe(new Flow.Subscription() {
        private boolean done = false;

        @Override
        public void request(long n) {
          // Emits the single item and completes on the first positive request. Later requests,
          // requests after cancel, and requests of zero or less do nothing.
          if (!done && n > 0) {
            subscriber.onNext(item);
            subscriber.onComplete();
            done = true;
          }
        }

        @Override
        public void cancel() {
          done = true;
        }
        
      });
    }
  }
}
