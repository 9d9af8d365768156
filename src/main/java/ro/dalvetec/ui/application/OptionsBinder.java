/*
 * Registers listeners on an Options store so that font preference changes reach the UI. A change
 * to any of the three workspace font keys reapplies all three fonts together through
 * WorkspaceAccess. An editor font change is passed to the subclass and then triggers a syntax
 * style refresh. Subclasses decide how the editor font is applied.
 */
package ro.dalvetec.ui.application;

import java.awt.Font;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.OptionFontLoader;
import ro.dalvetec.options.OptionPropertyListener;
import ro.dalvetec.syntaxhighlight.SyntaxHighlighter;

/**
 * Used for setting font preferences.
 * 
 *
 */
public abstract class OptionsBinder {
  public void addOptionListeners(final Options options, final OptionFontLoader optionFontLoader){
    options.addPropertyListener(new OptionPropertyListener("font.for.text") {
      public void update() {
        // Each of the three workspace listeners rereads all three fonts, so updateFonts always
        // gets the full current set rather than only the changed font.
        WorkspaceAccess.getInstance().updateFonts(
            optionFontLoader.getFont("ui.view.titles.font"),
            optionFontLoader.getFont("font.for.text"),
            optionFontLoader.getFont("font.for.gui"));
      }
    });
    options.addPropertyListener(new OptionPropertyListener("font.for.gui") {
      public void update() {    
        WorkspaceAccess.getInstance().updateFonts(
            optionFontLoader.getFont("ui.view.titles.font"),
            optionFontLoader.getFont("font.for.text"),
            optionFontLoader.getFont("font.for.gui"));
      }
    });
    options.addPropertyListener(new OptionPropertyListener("ui.view.titles.font") {
      public void update() {    
        WorkspaceAccess.getInstance().updateFonts(
            optionFontLoader.getFont("ui.view.titles.font"),
            optionFontLoader.getFont("font.for.text"),
            optionFontLoader.getFont("font.for.gui"));
      }
    });
    options.addPropertyListener(new OptionPropertyListener("editor.font") {
      public void update() {
        Font font = optionFontLoader.getFont("editor.font");
        setUsedTextEditorFont(font);
        // Called only after the subclass has applied the new editor font.
        SyntaxHighlighter.refreshStyles();
      }
    });
  }

  /**
   * Called when a change in font preferences occurs.
   * @param font The new text editor font.
   */
  protected abstract void setUsedTextEditorFont(Font font);
}
