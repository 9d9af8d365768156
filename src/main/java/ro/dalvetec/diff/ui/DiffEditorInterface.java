package ro.dalvetec.diff.ui;

/** TODO */
public interface DiffEditorInterface {
}
