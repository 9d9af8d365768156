package ro.dalvetec.diff.api;

/** TODO */
public class DiffOptions {
}
