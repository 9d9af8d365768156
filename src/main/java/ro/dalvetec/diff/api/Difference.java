package ro.dalvetec.diff.api;

/** TODO */
public interface Difference {
}
