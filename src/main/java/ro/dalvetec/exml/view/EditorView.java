package ro.dalvetec.exml.view;

/**
 * A view of an editor, where a point of the content is shown.
 */
public interface EditorView {
}
