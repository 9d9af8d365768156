package ro.dalvetec.util.editorvars.expander;

import ro.dalvetec.util.editorvars.parser.model.EditorVariable;

/**
 * Gives the value of an editor variable. The parameters of the variable are already expanded.
 */
public interface EditorVariableResolver {

  /**
   * @param editorVariable The variable, with its expanded parameters.
   *
   * @return The value, or <code>null</code> if the variable has none here.
   *
   * @throws OperationCancelledException When the expansion is abandoned.
   */
  String resolve(EditorVariable editorVariable) throws OperationCancelledException;
}
