package ro.dalvetec.contentcompletion.xml;

/** TODO */
public interface Context {
}
