/*
 * A search field built on an editable combo. Every text change runs performSearch. Enter records
 * the text in a SearchedExpressions history, saves it through saveExpressions and moves the focus
 * through focusResults, and an optional down-arrow button moves the focus as well. Subclasses
 * implement these three methods. setInactive greys the text when a search finds nothing.
 */
package com.valtevik.editor.swtutil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import ro.dalvetec.ui.SearchIcons;
import ro.dalvetec.ui.SearchedExpressions;

/**
 * A search (filter) field: searches as the user types, keeps the history of the searched
 * expressions, and on Enter or the "down" button moves the focus to the results.
 */
public abstract class SearchField extends Composite {

  /**
   * The editable combo holding the text and the history.
   */
  private final Combo field;

  /**
   * The history.
   */
  private final SearchedExpressions expressions;

  /**
   * <code>true</code> while greyed out (no results).
   */
  private boolean inactive;

  /**
   * Constructor.
   *
   * @param parent The parent.
   * @param icons Tells whether the navigation button is shown.
   * @param expressions The history, may be <code>null</code>.
   */
  public SearchField(Composite parent, SearchIcons icons, SearchedExpressions expressions) {
    super(parent, SWT.NONE);
    // A null history is replaced by a new one owned only by this field, so its expressions start
    // empty unless saveExpressions keeps them elsewhere.
    this.expressions = expressions != null ? expressions : new SearchedExpressions();
    boolean navigation = icons != null && icons.isNavigationEnabled();
    // A second column exists only when the navigation button is shown.
    GridLayout layout = new GridLayout(navigation ? 2 : 1, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);
    field = new Combo(this, SWT.DROP_DOWN);
    field.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    String[] history = this.expressions.getExpressions();
    if (history != null) {
      field.setItems(history);
    }
    // Fires on every keystroke and on each setText, so performSearch runs with the full current
    // text each time.
    field.addModifyListener(e -> performSearch(field.getText()));
    // DefaultSelection is Enter: the text is recorded first, then the focus moves.
    field.addListener(SWT.DefaultSelection, e -> {
      remember(field.getText());
      focusResults();
    });
    if (navigation) {
      Button down = new Button(this, SWT.ARROW | SWT.DOWN);
      down.addListener(SWT.Selection, e -> focusResults());
    }
  }

  /**
   * Adds an expression to the history and saves it.
   */
  private void remember(String text) {
    // Empty text is not recorded, although Enter still moves the focus.
    if (text != null && !text.isEmpty()) {
      expressions.add(text);
      saveExpressions(expressions);
      // The combo is reloaded from the history, so the items follow the order and limits
      // SearchedExpressions keeps.
      String[] items = expressions.getExpressions();
      if (items != null) {
        field.setItems(items);
        // After the items are replaced, the text is put back with the caret at its end. setText
        // fires the modify listener, so the search runs again with the same text.
        field.setText(text);
        field.setSelection(new org.eclipse.swt.graphics.Point(text.length(), text.length()));
      }
    }
  }

  /**
   * Runs the search.
   *
   * @param text The searched text.
   */
  public abstract void performSearch(String text);

  /**
   * Moves the focus to the results.
   */
  protected abstract void focusResults();

  /**
   * Saves the history.
   *
   * @param expressions The history.
   */
  protected abstract void saveExpressions(SearchedExpressions expressions);

  /**
   * Greys the field out when the search has no results.
   *
   * @param inactive <code>true</code> for no results.
   */
  public void setInactive(boolean inactive) {
    this.inactive = inactive;
    // null restores the combo's default foreground.
    field.setForeground(inactive ? getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY) : null);
  }

  /**
   * @return <code>true</code> when greyed out.
   */
  public boolean isInactive() {
    return inactive;
  }

  /**
   * @param color The background of the field.
   */
  public void setFieldBackground(Color color) {
    field.setBackground(color);
  }

  /**
   * @param text The text of the field (runs the search).
   */
  public void setText(String text) {
    // Goes through the modify listener, so performSearch runs for the new text.
    field.setText(text);
  }

  /**
   * @return The text of the field.
   */
  public String getText() {
    return field.getText();
  }
}
