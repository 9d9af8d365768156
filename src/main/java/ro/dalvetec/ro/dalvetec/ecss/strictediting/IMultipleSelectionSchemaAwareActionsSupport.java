package ro.dalvetec.ecss.strictediting;

/**
 * Schema-aware edits of multiple selections.
 */
public interface IMultipleSelectionSchemaAwareActionsSupport {
}
