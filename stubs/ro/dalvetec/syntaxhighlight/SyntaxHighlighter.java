/*
 * Stands in for the highlighter of the syntax-highlighting text engine (not rebuilt). Its only
 * call here, refreshStyles(), makes the open windows lay out and paint their text again, so the
 * text components show the editor font and colours the options now hold.
 */
package ro.dalvetec.syntaxhighlight;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * The syntax highlighter.
 */
public class SyntaxHighlighter {

  private SyntaxHighlighter() {
  }

  /**
   * Applies the changed highlighting styles to the shown text.
   */
  public static void refreshStyles() {
    SwingUtilities.invokeLater(() -> {
      for (Window window : Window.getWindows()) {
        if (window.isDisplayable()) {
          window.invalidate();
          window.validate();
          window.repaint();
        }
      }
    });
  }
}
