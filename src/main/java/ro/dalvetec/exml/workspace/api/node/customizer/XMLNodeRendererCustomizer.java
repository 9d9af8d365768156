package ro.dalvetec.exml.workspace.api.node.customizer;

/**
 * Customizes how XML nodes are shown in the views (a framework extension handler).
 */
public interface XMLNodeRendererCustomizer {
}
