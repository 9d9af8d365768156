package ro.dalvetec.ecss.component.callouts.info;

/**
 * A callout shown beside the Author content.
 */
public interface CalloutInfo {
}
