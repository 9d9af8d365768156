package ro.dalvetec.find;

/** TODO */
public interface SearchSource {
}
