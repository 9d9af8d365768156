package ro.dalvetec.diff.text;

/** TODO */
public class DiffEntry {
}
