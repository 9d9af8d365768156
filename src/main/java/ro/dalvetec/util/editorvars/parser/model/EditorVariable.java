/*
 * Model of a named variable and its parameters. Its text form comes from
 * EditorVariableUtil.serialize, which also serves the AskEditorVariable subclass through the same
 * getStringValue.
 */
package ro.dalvetec.util.editorvars.parser.model;

import java.util.Collections;
import java.util.List;

import ro.dalvetec.util.editorvars.expander.EditorVariableUtil;

/**
 * An editor variable: <code>${name}</code>, or a function <code>${name(param1, param2)}</code>.
 */
public class EditorVariable extends LexicalItem {

  private final String name;
  private final List<LexicalItem> params;

  /**
   * @param name The name.
   * @param params The parameters, empty for a plain variable.
   */
  public EditorVariable(String name, List<LexicalItem> params) {
    this.name = name;
    // A null list becomes an immutable empty list, so getParams never returns null.
    this.params = params != null ? params : Collections.emptyList();
  }

  /**
   * @return The name.
   */
  public String getName() {
    return name;
  }

  /**
   * @return The parameters, empty for a plain variable.
   */
  public List<LexicalItem> getParams() {
    return params;
  }

  @Override
  public Type getType() {
    return Type.EDITOR_VARIABLE;
  }

  @Override
  public String getStringValue() {
    // Rendering recurses: serialize calls getStringValue on each parameter.
    return EditorVariableUtil.serialize(this);
  }
}
