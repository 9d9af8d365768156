package ro.dalvetec.exml.editor;

/**
 * Gives access to the open editors.
 */
public interface EditorsProvider {
}
