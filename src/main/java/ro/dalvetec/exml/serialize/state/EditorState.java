package ro.dalvetec.exml.serialize.state;

import ro.dalvetec.contentcompletion.xml.Context;

/**
 * How the elements of a document keep their content when the document is formatted: which hold
 * mixed content and where whitespace is preserved. Built from the schema of the document, or
 * given by the code that serializes it.
 */
public abstract class EditorState {

  /**
   * @return The content settings of the elements, by qualified name.
   */
  public abstract ElementStateMap createElementStates();

  /**
   * @param context The context of a text, its ancestor elements.
   * @return The content settings of the text in that context, or null to use those of its parent
   *         element.
   */
  public abstract ContentSettings createTextStates(Context context);
}
