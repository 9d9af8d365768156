/*
 * Finds text, with optional replace-all, in whichever text component has the focus in the owner
 * window. The three actions share the last searched string and the last target component. The Find
 * action asks for the text, and for an editable component a replacement, then either replaces
 * every occurrence or selects the next one. Next and Previous reuse the stored string through
 * find, which collects every match offset with a DocumentFinder and picks the one nearest the
 * selection, wrapping at the ends.
 */
package ro.dalvetec.exml.controllers;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.find.CallbackException;
import ro.dalvetec.find.DocumentFinder;
import ro.dalvetec.find.FindException;
import ro.dalvetec.find.SearchCallback;
import ro.dalvetec.find.SearchHit;
import ro.dalvetec.find.text.SystemIdSearchableText;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.action.ApplicationAction;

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
  /**
   * Null until the first non-empty search; while it is null, find does nothing and returns false.
   */
  private String lastSearch;
  /**
   * The text component searched last (the focus moves to the dialogs).
   */
  private JTextComponent lastTarget;

  private final ApplicationAction findReplaceAction;
  private final ApplicationAction findNextAction;
  private final ApplicationAction findPreviousAction;

  /**
   * Constructor.
   *
   * @param owner The window the actions work in, <code>null</code> for the focused one.
   */
  public FindController(Window owner) {
    this.owner = owner;
    findReplaceAction = new ApplicationAction(messages, "Find_Replace", "Find", true) {
      @Override
      protected void execute(ActionEvent e) {
        JTextComponent target = target();
        if (target == null) {
          return;
        }
        // The dialog starts with the previous search text. Cancel gives null and an empty entry is
        // ignored, so both leave lastSearch unchanged.
        Object text = JOptionPane.showInputDialog(target, messages.getString("Find"), lastSearch);
        if (text != null && !text.toString().isEmpty()) {
          lastSearch = text.toString();
          Object replacement = target.isEditable()
              ? JOptionPane.showInputDialog(target, messages.getString("Replace_with"), "") : null;
          // A cancelled or empty replacement, or a read-only component, falls back to a plain
          // forward find.
          if (replacement != null && !replacement.toString().isEmpty()) {
            replaceAll(target, lastSearch, replacement.toString());
          } else {
            find(target, true);
          }
        }
      }
    };
    findNextAction = new ApplicationAction(messages, "Find_Next", "Find") {
      @Override
      protected void execute(ActionEvent e) {
        find(target(), true);
      }
    };
    findPreviousAction = new ApplicationAction(messages, "Find_Previous", "Find") {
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
      // Remembered so that the actions still work on this component after a dialog has taken the
      // focus. The result is null only if no accepted text component was ever focused.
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
    int from = forward ? target.getSelectionEnd() : target.getSelectionStart();
    // The offsets of the matches, found by the document finder.
    List<Integer> matches = new ArrayList<Integer>();
    Element root = target.getDocument().getDefaultRootElement();
    try {
      new DocumentFinder(new SystemIdSearchableText(target, null, true, 0)).countMatches(null, new SearchCallback() {
        @Override
        public void onHit(SearchHit hit) {
          DocumentPositionedInfo info = hit.getPositionedInfo();
          matches.add(root.getElement(info.getLine() - 1).getStartOffset() + info.getColumn() - 1);
        }
      }, true, false, lastSearch, null, null, null, false, null);
    } catch (CallbackException | IOException | BadLocationException | FindException e) {
      return false;
    }
    int index = -1;
    for (int match : matches) {
      // Forward takes the first match at or after the selection end, so a match that is already
      // selected is skipped. Backward keeps overwriting with each match before the selection start
      // and ends on the last one. Example: with matches 4, 20 and 37 and a selection 20..25,
      // forward gives 37 and backward gives 4.
      if (forward ? match >= from && index < 0 : match < from) {
        index = match;
      }
    }
    // With matches 4, 20 and 37, a forward search from 40 finds nothing after it and takes 4, and
    // a backward search from 2 takes 37.
    if (index < 0 && !matches.isEmpty()) {
      // Wraps around once.
      index = matches.get(forward ? 0 : matches.size() - 1);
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
        // Searching again from after the inserted text keeps a replacement that contains the
        // search text from matching again. For example, replacing "a" with "aa" in "a" stops after
        // one pass.
        index = text.indexOf(search, index + replacement.length());
      }
    } catch (BadLocationException e) {
      // The text changed under the replacement; it stops.
    }
  }

  public ApplicationAction getFindReplaceAction() {
    return findReplaceAction;
  }

  public ApplicationAction getFindNextAction() {
    return findNextAction;
  }

  public ApplicationAction getFindPreviousAction() {
    return findPreviousAction;
  }
}
