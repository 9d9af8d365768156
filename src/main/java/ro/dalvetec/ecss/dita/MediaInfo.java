package ro.dalvetec.ecss.dita;

/**
 * Information about the media object a reference points to.
 */
public class MediaInfo {
}
