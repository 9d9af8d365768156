package ro.dalvetec.ecss.dita.reference;

/**
 * Decides which targets a reference may point to.
 */
public interface ReferenceFilter {
}
