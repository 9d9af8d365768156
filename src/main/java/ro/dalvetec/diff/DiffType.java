package ro.dalvetec.diff;

/** TODO */
public enum DiffType {
}
