package ro.dalvetec.ecss.extensions.api.callouts;

/**
 * Gives the actions shown on the callouts of a document type.
 */
public interface CalloutActionsProvider {
}
