package ro.dalvetec.security;

/** TODO */
public class UntrustedThreadException extends Exception {
}
