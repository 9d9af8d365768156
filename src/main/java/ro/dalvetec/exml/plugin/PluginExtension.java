package ro.dalvetec.exml.plugin;

/**
 * An extension a plugin adds to the application. Each kind of extension is declared in the
 * plugin descriptor with its type and implementation class.
 */
public interface PluginExtension {
}
