package ro.dalvetec.diff.api;

/** TODO */
public class DiffException extends Exception {
}
