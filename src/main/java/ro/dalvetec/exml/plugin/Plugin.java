/*
 * Wraps the descriptor of one plugin that PluginManager read and kept; toString shows the
 * descriptor's text, or "null" when it is null.
 */
package ro.dalvetec.exml.plugin;

/**
 * A loaded plugin.
 */
public class Plugin {

  private final PluginDescriptor descriptor;

  /**
   * @param descriptor The descriptor of the plugin.
   */
  public Plugin(PluginDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  /**
   * @return The descriptor of the plugin.
   */
  public PluginDescriptor getDescriptor() {
    return descriptor;
  }

  @Override
  public String toString() {
    return String.valueOf(descriptor);
  }
}
