package ro.dalvetec.ecss.component;

/**
 * The core of the Author viewport: layout, caret and painting.
 */
public interface AuthorViewportCore {
}
