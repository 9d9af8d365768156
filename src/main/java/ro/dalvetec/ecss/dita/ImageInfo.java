package ro.dalvetec.ecss.dita;

/**
 * Information about the image a reference points to.
 */
public class ImageInfo {
}
