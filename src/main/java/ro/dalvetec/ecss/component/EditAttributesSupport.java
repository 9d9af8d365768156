package ro.dalvetec.ecss.component;

/**
 * Edits the attributes of the elements shown in a component.
 */
public interface EditAttributesSupport {
}
