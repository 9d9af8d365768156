package ro.dalvetec.diff.ui.files;

/** TODO */
public class ComparisonFilesView {
}
