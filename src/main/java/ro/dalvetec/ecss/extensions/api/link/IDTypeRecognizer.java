package ro.dalvetec.ecss.extensions.api.link;

/**
 * Recognizes the attributes that hold IDs and ID references in a document type.
 */
public interface IDTypeRecognizer {
}
