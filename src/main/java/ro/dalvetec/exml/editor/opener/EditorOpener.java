package ro.dalvetec.exml.editor.opener;

/**
 * Opens resources in the editor of the application that started a tool window (such as Compare
 * Directories opened from the editor).
 */
public interface EditorOpener extends FileOpener {
}
