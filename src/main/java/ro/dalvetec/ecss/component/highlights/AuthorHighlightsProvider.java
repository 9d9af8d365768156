package ro.dalvetec.ecss.component.highlights;

/**
 * Gives the highlights painted over the Author content.
 */
public interface AuthorHighlightsProvider {
}
