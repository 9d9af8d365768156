/*
 * Specializes BasicCompletionHandler for JavaScript by overriding its skip, cancel, accept and
 * complete key predicates. Each predicate compares the key code it receives against one or two
 * fixed codes.
 */
package ro.dalvetec.exml.editor.javascript;

import ro.dalvetec.contentcompletion.BasicCompletionHandler;
import ro.dalvetec.contentcompletion.editor.CCTextComponent;

/**
 * Java-script specific CC handler.
 */
public class JavaScriptCompletionHandler extends BasicCompletionHandler {

  /**
   * Constructor.
   * 
   * @param editor      Editor.
   */
  public JavaScriptCompletionHandler(CCTextComponent editor) {
    // Passes three true flags to the base constructor; BasicCompletionHandler defines what they
    // mean.
    super(editor, true, true, true);
  }
  
  /**
   * @see ro.dalvetec.contentcompletion.BasicCompletionHandler#isSkipKey(int)
   */
  @Override
  protected boolean isSkipKey(int keyCode) {
    return keyCode == 3;
  }
  
  /**
   * @see ro.dalvetec.contentcompletion.BasicCompletionHandler#isCancelKey(int)
   */
  @Override
  protected boolean isCancelKey(int keyCode) {
    // Cancel is the only predicate here that matches two codes; each of the other three matches a
    // single code.
    return keyCode == 4 || keyCode == 26;
  }
  
  /**
   * @see ro.dalvetec.contentcompletion.BasicCompletionHandler#isAcceptKey(int)
   */
  @Override
  public boolean isAcceptKey(int keyCode) {
    return keyCode == 1;
  }
  
  /**
   * @see ro.dalvetec.contentcompletion.BasicCompletionHandler#isCompleteKey(int)
   */
  @Override
  protected boolean isCompleteKey(int keyCode) {
    return keyCode == 10;
  }
}
