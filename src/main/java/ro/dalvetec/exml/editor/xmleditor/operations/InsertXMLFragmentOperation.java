/*
 * Immutable pair of an XML fragment and the context that says where it goes; it only holds them
 * for the code that applies the operation.
 */
package ro.dalvetec.exml.editor.xmleditor.operations;

import ro.dalvetec.exml.editor.xmleditor.operations.context.InsertOperationContext;

/**
 * Inserts an XML fragment where a context says.
 */
public class InsertXMLFragmentOperation implements IXMLEditorOperation {

  private final String fragment;
  private final InsertOperationContext context;

  /**
   * @param fragment The XML fragment.
   * @param context Where to insert it.
   */
  public InsertXMLFragmentOperation(String fragment, InsertOperationContext context) {
    // Neither value is checked, and the fragment is kept as text, not parsed.
    this.fragment = fragment;
    this.context = context;
  }

  /**
   * @return The XML fragment.
   */
  public String getFragment() {
    return fragment;
  }

  /**
   * @return Where to insert it.
   */
  public InsertOperationContext getContext() {
    return context;
  }
}
