package ro.dalvetec.security;

/** TODO */
public class UntrustedFileException extends Exception {
}
