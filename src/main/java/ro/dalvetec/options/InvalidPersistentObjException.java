package ro.dalvetec.options;

/** TODO */
public class InvalidPersistentObjException extends Exception {
}
