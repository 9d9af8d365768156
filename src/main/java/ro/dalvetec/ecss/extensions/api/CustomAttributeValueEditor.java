package ro.dalvetec.ecss.extensions.api;

/**
 * Edits attribute values with a custom editor (a framework extension handler).
 */
public interface CustomAttributeValueEditor {
}
