package ro.dalvetec.exml.controllers;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.action.FileChooserAction;

/**
 * The Find menu actions of the tool windows: find (and replace) a text in the focused text
 * component, find the next or the previous occurrence.
 */
public class FindController {

  private static final Translator messages = I18nManager.getTranslator();

  /**
   * The window the actions work in, <code>null</code> for the focused one.
   */
  private final Window owner;
  private String lastSearch;
  /**
   * The text component searched last (the focus moves to the dialogs).
   */
  private JTextComponent lastTarget;

  private final FileChooserAction findReplaceAction;
  private final FileChooserAction findNextAction;
  private final FileChooserAction findPreviousAction;

  /**
   * Constructor.
   *
   * @param owner The window the actions work in, <code>null</code> for the focused one.
   */
  public FindController(Window owner) {
    this.owner = owner;
    findReplaceAction = new FileChooserAction(messages, "Find_Replace", "Find", true) {
      @Override
      protected void execute(ActionEvent e) {
        JTextComponent target = target();
        if (target == null) {
          return;
        }
        Object text = JOptionPane.showInputDialog(target, messages.getString("Find"), lastSearch);
        if (text != null && !text.toString().isEmpty()) {
          lastSearch = text.toString();
          Object replacement = target.isEditable()
              ? JOptionPane.showInputDialog(target, messages.getString("Replace_with"), "") : null;
          if (replacement != null && !replacement.toString().isEmpty()) {
            replaceAll(target, lastSearch, replacement.toString());
          } else {
            find(target, true);
          }
        }
      }
    };
    findNextAction = new FileChooserAction(messages, "Find_Next", "Find") {
      @Override
      protected void execute(ActionEvent e) {
        find(target(), true);
      }
    };
    findPreviousAction = new FileChooserAction(messages, "Find_Previous", "Find") {
      @Override
      protected void execute(ActionEvent e) {
        find(target(), false);
      }
    };
  }

  /**
   * @return The focused text component (or the one searched last).
   */
  private JTextComponent target() {
    Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
    if (focused instanceof JTextComponent
        && (owner == null || javax.swing.SwingUtilities.getWindowAncestor(focused) == owner)) {
      lastTarget = (JTextComponent) focused;
    }
    return lastTarget;
  }

  /**
   * Selects the next (or previous) occurrence of the searched text after (or before) the caret.
   *
   * @return <code>true</code> if an occurrence was found.
   */
  boolean find(JTextComponent target, boolean forward) {
    if (target == null || lastSearch == null) {
      return false;
    }
    String text = target.getText();
    int from = forward ? target.getSelectionEnd() : target.getSelectionStart() - 1;
    int index = forward ? text.indexOf(lastSearch, from) : (from < 0 ? -1 : text.lastIndexOf(lastSearch, from));
    if (index < 0) {
      // Wraps around once.
      index = forward ? text.indexOf(lastSearch) : text.lastIndexOf(lastSearch);
    }
    if (index >= 0) {
      target.select(index, index + lastSearch.length());
      return true;
    }
    return false;
  }

  private static void replaceAll(JTextComponent target, String search, String replacement) {
    String text = target.getText();
    int index = text.indexOf(search);
    try {
      while (index >= 0) {
        target.getDocument().remove(index, search.length());
        target.getDocument().insertString(index, replacement, null);
        text = target.getText();
        index = text.indexOf(search, index + replacement.length());
      }
    } catch (BadLocationException e) {
      // The text changed under the replacement; it stops.
    }
  }

  public FileChooserAction getFindReplaceAction() {
    return findReplaceAction;
  }

  public FileChooserAction getFindNextAction() {
    return findNextAction;
  }

  public FileChooserAction getFindPreviousAction() {
    return findPreviousAction;
  }
}
