package ro.dalvetec.exml.options;

/**
 * A color option of a preferences page: a button showing the color, which chooses another.
 */
public class ColorChooser extends ColorChooserButton {
}
