package ro.dalvetec.ecss.extensions.api;

/**
 * Edits the properties of the element at the caret (a framework extension handler).
 */
public interface EditPropertiesHandler {
}
