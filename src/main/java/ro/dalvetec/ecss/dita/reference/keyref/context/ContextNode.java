package ro.dalvetec.ecss.dita.reference.keyref.context;

/**
 * A node of a DITA map hierarchy that gives the context of a key reference.
 */
public interface ContextNode {
}
