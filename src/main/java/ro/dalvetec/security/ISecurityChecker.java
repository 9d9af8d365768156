package ro.dalvetec.security;

/** TODO */
public interface ISecurityChecker {
}
