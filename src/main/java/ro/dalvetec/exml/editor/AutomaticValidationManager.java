package ro.dalvetec.exml.editor;

/**
 * Runs the validation of the editors as they are edited (validate as you type).
 */
public interface AutomaticValidationManager {
}
