package ro.dalvetec.ecss.extensions.api.link;

/**
 * Finds the element a link points to (a framework extension handler).
 */
public interface ElementLocatorProvider {
}
