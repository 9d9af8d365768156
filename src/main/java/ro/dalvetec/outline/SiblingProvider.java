package ro.dalvetec.outline;

/**
 * The host of an editor page whose outline follows the page shown beside it (a multi-page editor
 * whose other pages share the outline).
 */
public interface SiblingProvider {
}
