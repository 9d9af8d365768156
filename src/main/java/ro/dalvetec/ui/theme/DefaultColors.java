package ro.dalvetec.ui.theme;

/**
 * The colours used when neither the theme nor the options give one, as RGB arrays.
 */
public interface DefaultColors {

  /**
   * The colour of the links.
   */
  int[] LINK_COLOR = {0, 102, 204};
}
