package ro.dalvetec.ecss.component;

/**
 * Information about the content of a selection (its tables, its cells).
 */
public interface AuthorContentMetadata {
}
