package ro.dalvetec.document;

/** TODO */
public interface Descriptor {
}
