package ro.dalvetec.ecss.imagemap;

/**
 * The frameworks whose image maps can be read.
 */
public enum SupportedFrameworks {
  /** DITA: imagemap with image and area (shape, coords, xref). */
  DITA
}
