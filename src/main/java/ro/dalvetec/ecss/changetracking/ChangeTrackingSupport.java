package ro.dalvetec.ecss.changetracking;

/**
 * An editor component that tracks the changes made to its document.
 */
public interface ChangeTrackingSupport {
}
