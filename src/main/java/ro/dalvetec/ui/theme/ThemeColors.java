package ro.dalvetec.ui.theme;

import ro.dalvetec.exml.view.graphics.Color;

/**
 * The colours a theme gives to selections.
 */
public interface ThemeColors {

  /** @return The background of a selection. */
  Color getSelectionColor();
}
