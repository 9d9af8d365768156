package ro.dalvetec.contentcompletion;

/**
 * An editor component that offers content completion.
 */
public interface ContentCompletionSupport {
}
