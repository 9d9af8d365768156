package ro.dalvetec.find;

/** TODO */
public interface SearchableText {
}
