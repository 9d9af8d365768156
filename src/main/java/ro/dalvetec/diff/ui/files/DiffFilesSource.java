package ro.dalvetec.diff.ui.files;

/** TODO */
public interface DiffFilesSource {
}
