package ro.dalvetec.exml.editor.validate;

/**
 * Implemented by the editors and text components that validate their content.
 */
public interface ValidationSupport {
}
