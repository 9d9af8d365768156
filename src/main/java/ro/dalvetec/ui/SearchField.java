/*
 * A panel combining an optional search icon, an undoable text field that paints a hint while empty
 * and unfocused, and a clear button shown only while there is text. Document inserts and removals
 * go through textChanged to the filterChanged hook. Enter and Down record the text in a history
 * created on first use and report it through historyChanged, and Down then calls focusResults.
 * Subclasses override these hooks, and callers use setMatchesFound to tint the field when the
 * filter matches nothing.
 */
package ro.dalvetec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ro.dalvetec.ui.application.BorderUtil;

/**
 * A filter field: a search icon, a text field showing a hint while empty, and a button that
 * clears it. Each change of the text calls {@link #filterChanged(String)}; Enter records the
 * text in the history; the Down arrow moves the focus to the results.
 */
public class SearchField extends JPanel {

  /** The background of the field when nothing matches. */
  private static final Color NO_MATCH_BACKGROUND = new Color(255, 220, 220);

  /** The text field. */
  private final JTextField textField;

  /** The button clearing the field. */
  private final JButton clearButton;

  /** The hint shown while the field is empty. */
  private String hint;

  /** The searched expressions, may be <code>null</code>. */
  private SearchedExpressions history;

  /** The background of the text field when something matches. */
  private final Color normalBackground;

  /**
   * Creates a field without history.
   *
   * @param background The background, <code>null</code> for the default.
   * @param icons The icons.
   * @param hint The hint shown while the field is empty, may be <code>null</code>.
   */
  public SearchField(Color background, SearchIcons icons, String hint) {
    this(background, icons, hint, null);
  }

  /**
   * Creates a field.
   *
   * @param background The background, <code>null</code> for the default.
   * @param icons The icons.
   * @param hint The hint shown while the field is empty, may be <code>null</code>.
   * @param history The searched expressions, may be <code>null</code>.
   */
  public SearchField(Color background, SearchIcons icons, String hint, SearchedExpressions history) {
    super(new BorderLayout(2, 0));
    this.hint = hint;
    this.history = history;
    textField = new UndoableTextField() {
      @Override
      protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The hint is painted over the empty field, in the disabled text colour.
        if (getText().isEmpty() && SearchField.this.hint != null && !isFocusOwner()) {
          Color c = UIManager.getColor("textInactiveText");
          g.setColor(c != null ? c : Color.GRAY);
          java.awt.Insets in = getInsets();
          g.drawString(SearchField.this.hint, in.left, in.top + g.getFontMetrics().getAscent());
        }
      }
    };
    if (background != null) {
      setBackground(background);
      textField.setBackground(background);
    }
    // Read after the custom background is applied, so setMatchesFound(true) restores that colour
    // and not the look and feel default.
    normalBackground = textField.getBackground();
    textField.setBorder(BorderUtil.createEmptyBorder(1, 2, 1, 2));
    setBorder(BorderUtil.createCompoundBorder(BorderUtil.createBorder(), BorderUtil.createEmptyBorder(1, 2, 1, 2)));
    Icon searchIcon = icons != null ? icons.getSearchIcon() : null;
    if (searchIcon != null) {
      add(new JLabel(searchIcon), BorderLayout.WEST);
    }
    add(textField, BorderLayout.CENTER);
    Icon clearIcon = icons != null ? icons.getClearIcon() : null;
    // Without a clear icon the button shows the letter x.
    clearButton = clearIcon != null ? new JButton(clearIcon) : new JButton("x");
    clearButton.setBorderPainted(false);
    clearButton.setContentAreaFilled(false);
    // Not focusable, so Tab skips the button; after a click the focus is put back in the text
    // field.
    clearButton.setFocusable(false);
    // Hidden until textChanged sees text.
    clearButton.setVisible(false);
    clearButton.addActionListener(e -> {
      clear();
      textField.requestFocusInWindow();
    });
    add(clearButton, BorderLayout.EAST);

    textField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        textChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        textChanged();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        // Attribute changes do not change the filter.
      }
    });
    textField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        // Enter is recorded but not consumed, so other listeners of the key still see it.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          addToHistory(textField.getText());
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
          addToHistory(textField.getText());
          transferFocusToResults();
          // Consumed so the Down key does nothing more in the text field after the focus move.
          e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE && !textField.getText().isEmpty()) {
          clear();
          e.consume();
        }
      }
    });
  }

  /**
   * The text changed: shows the clear button and calls {@link #filterChanged(String)}.
   */
  private void textChanged() {
    // The clear button follows the text on every change, including changes made by clear and
    // setText.
    clearButton.setVisible(!textField.getText().isEmpty());
    filterChanged(textField.getText());
  }

  /**
   * Records an expression in the history and calls {@link #historyChanged(SearchedExpressions)}.
   *
   * @param expression The expression.
   */
  private void addToHistory(String expression) {
    // Blank or whitespace-only text is not recorded.
    if (expression == null || expression.trim().isEmpty()) {
      return;
    }
    // A field built without a history gets one on the first recorded expression, and getHistory
    // then stops returning null.
    if (history == null) {
      history = new SearchedExpressions();
    }
    history.add(expression);
    historyChanged(history);
  }

  /**
   * @return The text field.
   */
  public JTextField getTextField() {
    return textField;
  }

  /**
   * @return The searched expressions, may be <code>null</code>.
   */
  public SearchedExpressions getHistory() {
    return history;
  }

  /**
   * Empties the field, which calls {@link #filterChanged(String)} with an empty text.
   */
  public void clear() {
    // setText fires a removal only when there was text, so clearing an already empty field does
    // not call filterChanged.
    textField.setText("");
  }

  /**
   * Empties the field and shows it as matching.
   */
  public void reset() {
    clear();
    setMatchesFound(true);
  }

  /**
   * @param hint The hint shown while the field is empty.
   */
  public void setHint(String hint) {
    this.hint = hint;
    // Repaints so a new hint shows at once on an empty field.
    textField.repaint();
  }

  /**
   * @param found <code>false</code> to show the field with the "no match" background.
   */
  public void setMatchesFound(boolean found) {
    // An empty field always gets the normal background: found false with text "xyz" tints it, with
    // "" it does not.
    textField.setBackground(found || textField.getText().isEmpty() ? normalBackground : NO_MATCH_BACKGROUND);
  }

  /**
   * @param enabled <code>true</code> to let the user type in the field.
   */
  public void setSearchEnabled(boolean enabled) {
    textField.setEnabled(enabled);
    // The clear button is disabled too, so it cannot empty a field the user may not edit.
    clearButton.setEnabled(enabled);
  }

  /**
   * The text of the field changed. Does nothing by default.
   *
   * @param filter The new text.
   */
  protected void filterChanged(String filter) {
    // Subclasses filter.
  }

  /**
   * The user pressed the Down arrow: moves the focus to the results with
   * {@link #focusResults()}.
   */
  protected void transferFocusToResults() {
    focusResults();
  }

  /**
   * Moves the focus to the results. Does nothing by default.
   */
  protected void focusResults() {
    // Subclasses move the focus.
  }

  /**
   * An expression was added to the history. Does nothing by default.
   *
   * @param expressions The history.
   */
  protected void historyChanged(SearchedExpressions expressions) {
    // Subclasses save the history.
  }
}
