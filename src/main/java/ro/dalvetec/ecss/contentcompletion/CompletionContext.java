package ro.dalvetec.ecss.contentcompletion;

/**
 * The context content completion is asked in, in the Author page.
 */
public interface CompletionContext {
}
