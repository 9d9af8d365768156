package ro.dalvetec.ecss.extensions.api;

/**
 * Decorates the images shown in the Author page (a framework extension handler).
 */
public interface AuthorImageDecorator {
}
