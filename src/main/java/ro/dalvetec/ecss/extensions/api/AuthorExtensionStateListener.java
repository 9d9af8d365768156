package ro.dalvetec.ecss.extensions.api;

/**
 * Told when the Author extensions of a document type are activated and deactivated (a framework extension handler).
 */
public interface AuthorExtensionStateListener {
}
