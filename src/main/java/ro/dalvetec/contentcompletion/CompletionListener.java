package ro.dalvetec.contentcompletion;

/** TODO */
public interface CompletionListener {
}
