/*
 * Exposes a ComparePage through the workspace compare-page API by forwarding each call.
 * Editability is read and set on the page's parent editor, so both read-only overloads just turn
 * editing off and ignore the reason or message. Focus requests and focus checks go to the page,
 * which considers both compared editors.
 */
package ro.dalvetec.exml.editor.compare;

import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;
import ro.dalvetec.exml.workspace.api.editor.ScenarioInvoker;
import ro.dalvetec.exml.workspace.api.editor.WSEditor;
import ro.dalvetec.exml.workspace.api.editor.page.compare.WSCompareEditorPage;
import ro.dalvetec.exml.workspace.impl.editor.WSEditorAdapter;

/**
 * The API for the compare page.
 */
public class ComparePageAccess implements WSCompareEditorPage {
  
  /** The page on which we act. */
  private final ComparePage comparePage;
  
  
  /**
   * Constructor.
   * 
   * @param comparePage The page to access.
   */
  public ComparePageAccess(ComparePage comparePage) {
    this.comparePage = comparePage;
  }
  

  @Override
  public void setReadOnly(ReadOnlyReason reason) {
    setEditable(false);
  }
  
  @Override
  public void setReadOnly(String message) {
    setEditable(false);
  }
  
  @Override
  public void setEditable(boolean editable) {
    comparePage.getParentEditor().setEditable(editable);
  }
  
  @Override
  public boolean isEditable() {
    return comparePage.getParentEditor().isEditable();
  }
  
  @Override
  public WSEditor getParentEditor() {
    EditorBase parent = comparePage.getParentEditor();
    // A new adapter is built on every call. It wraps the parent in both of the first two
    // arguments, and passes it as the scenario invoker only when it implements ScenarioInvoker,
    // otherwise null.
    return new WSEditorAdapter(parent, parent,
        parent instanceof ScenarioInvoker ? (ScenarioInvoker) parent : null);
  }
  
  @Override
  public void requestFocus() {
    comparePage.requestFocusInPage();
  }

  @Override
  public boolean hasFocus() {
    return comparePage.isAnyEditorFocused();
  }

}
