package ro.dalvetec.ecss.extensions.api;

/**
 * Changes the CSS styles of the nodes of the Author page (a framework extension handler).
 */
public interface StylesFilter {
}
