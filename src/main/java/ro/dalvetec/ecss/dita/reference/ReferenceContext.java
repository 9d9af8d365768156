package ro.dalvetec.ecss.dita.reference;

/**
 * The context a reference is created in: the document and the element that holds it.
 */
public interface ReferenceContext {
}
