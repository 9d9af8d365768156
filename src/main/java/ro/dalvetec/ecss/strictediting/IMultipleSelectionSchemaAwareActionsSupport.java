package ro.dalvetec.ecss.strictediting;

/**
 * Schema-aware edits of multiple selections.
 */
public interface IMultipleSelectionSchemaAwareActionsSupport {

  /**
   * @param node The node copied when there is no selection.
   * @return The selection, or the node, converted to Markdown; <code>null</code> if it cannot be.
   */
  String copyAsMarkdown(ro.dalvetec.ecss.dom.AuthorDomNode node);
}
