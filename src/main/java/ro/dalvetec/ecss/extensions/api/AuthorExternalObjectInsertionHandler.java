package ro.dalvetec.ecss.extensions.api;

/**
 * Inserts objects dropped or pasted in the Author page from outside (a framework extension handler).
 */
public interface AuthorExternalObjectInsertionHandler {
}
