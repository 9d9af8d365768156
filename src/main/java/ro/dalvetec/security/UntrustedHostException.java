package ro.dalvetec.security;

/** TODO */
public class UntrustedHostException extends Exception {
}
