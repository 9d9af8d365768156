package ro.dalvetec.exml.editor;

/**
 * A plugin extension as the editor parts see it: the plugin extension of a view or action.
 */
public interface PluginExtension extends ro.dalvetec.exml.plugin.PluginExtension {
}
