/*
 * Supplies default answers for every CompletionItem method except the render string. A subclass
 * only has to provide getRenderString and can override the rest.
 */
package ro.dalvetec.contentcompletion;

import ro.dalvetec.contentcompletion.editor.model.CompletionItemKind;

/**
 * A completion proposal with the common defaults: it replaces the prefix before the caret and
 * inserts its render string.
 */
public abstract class AbstractCompletionItem implements CompletionItem {

  @Override
  public String getInsertString() {
    // The text inserted is the same as the text shown, unless a subclass overrides this method.
    return getRenderString();
  }

  @Override
  public int getReplacementStart() {
    // Both replacement bounds default to -1 rather than a real offset. A subclass that needs an
    // explicit range must override both methods together.
    return -1;
  }

  @Override
  public int getReplacementEnd() {
    return -1;
  }

  @Override
  public String getDocumentation() {
    return null;
  }

  @Override
  public CompletionItemKind getKind() {
    return CompletionItemKind.OTHER;
  }

  @Override
  public int getPriority() {
    return 0;
  }

  @Override
  public int getImportance() {
    return 0;
  }

  @Override
  public String getSuffix() {
    return null;
  }

  @Override
  public int getPresentPosition() {
    return -1;
  }

  @Override
  public boolean isDeprecated() {
    return false;
  }

  @Override
  public String toString() {
    return getRenderString();
  }
}
