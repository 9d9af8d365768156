/*
 * Model of the ask variable. It keeps the message, input type, value list, default and answer id
 * as separate fields, which EditorVariableUtil.serialize reads to write the expression back. The
 * parameter list passed to EditorVariable holds only the message, input type, default and answer
 * id that are not null, and never the value list, so the list is reachable only through
 * getValueEnumeration.
 */
package ro.dalvetec.util.editorvars.parser.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>${ask('message', input_type, ('value':'label'; ...), 'default', @answerId)}</code>
 * variable: asks the user for a value. The value list, the default and the answer id are optional.
 */
public class AskEditorVariable extends EditorVariable {

  /**
   * The name of the variable.
   */
  public static final String NAME = "ask";

  private final LexicalItem message;
  private final LexicalItem inputType;
  /**
   * Never null: a null list is replaced with an empty one.
   */
  private final Iterable<LexicalItem> valueEnumeration;
  private final LexicalItem defaultValue;
  private final LexicalItem answerId;

  /**
   * <code>true</code> when the value list is one variable that gives the list once expanded.
   */
  private final boolean pendingValue;

  /**
   * @param message The message.
   * @param inputType The input type (generic, url, combobox, radio...).
   * @param valueEnumeration The entries of the value list (<code>'value':'label'</code>), may be empty.
   * @param defaultValue The default value, may be <code>null</code>.
   * @param answerId The answer id (<code>@id</code>), may be <code>null</code>.
   */
  public AskEditorVariable(LexicalItem message, LexicalItem inputType,
      Iterable<LexicalItem> valueEnumeration, LexicalItem defaultValue, LexicalItem answerId) {
    // Without the flag, the list is read as literal entries.
    this(message, inputType, valueEnumeration, defaultValue, answerId, false);
  }

  /**
   * @param message The message.
   * @param inputType The input type.
   * @param valueEnumeration The entries of the value list, or the one variable that gives them.
   * @param defaultValue The default value, may be <code>null</code>.
   * @param answerId The answer id, may be <code>null</code>.
   * @param pendingValue <code>true</code> when the value list is one variable not expanded yet.
   */
  public AskEditorVariable(LexicalItem message, LexicalItem inputType,
      Iterable<LexicalItem> valueEnumeration, LexicalItem defaultValue, LexicalItem answerId,
      boolean pendingValue) {
    // toParams drops null parts, so positions shift: with only a message, an input type and an
    // answer id, the id is params index 2.
    super(NAME, toParams(message, inputType, defaultValue, answerId));
    this.message = message;
    this.inputType = inputType;
    this.valueEnumeration = valueEnumeration != null ? valueEnumeration : new ArrayList<>();
    this.defaultValue = defaultValue;
    this.answerId = answerId;
    this.pendingValue = pendingValue;
  }

  /**
   * The parts that are set, in order.
   */
  private static List<LexicalItem> toParams(LexicalItem... parts) {
    List<LexicalItem> params = new ArrayList<>();
    for (LexicalItem part : parts) {
      if (part != null) {
        params.add(part);
      }
    }
    return params;
  }

  /**
   * @return The message.
   */
  public LexicalItem getMessage() {
    return message;
  }

  /**
   * @return The input type.
   */
  public LexicalItem getInputType() {
    return inputType;
  }

  /**
   * @return The entries of the value list, or the one variable that gives them when
   * {@link #hasPendingValue()}.
   */
  public Iterable<LexicalItem> getValueEnumeration() {
    return valueEnumeration;
  }

  /**
   * @return <code>true</code> when the value list is one variable not expanded yet.
   */
  public boolean hasPendingValue() {
    return pendingValue;
  }

  /**
   * @return The default value, may be <code>null</code>.
   */
  public LexicalItem getDefaultValue() {
    return defaultValue;
  }

  /**
   * @return The answer id, may be <code>null</code>.
   */
  public LexicalItem getAnswerId() {
    return answerId;
  }

  @Override
  public Type getType() {
    return Type.ASK_EDITOR_VARIABLE;
  }
}
