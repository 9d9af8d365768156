package ro.dalvetec.diff.factory;

/** TODO */
public class CannotHandleException extends Exception {
}
