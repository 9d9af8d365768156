package ro.dalvetec.ecss.extensions.api.highlights;

/**
 * Adds and removes the persistent highlights of a document.
 */
public interface AuthorPersistentHighlighter {
}
