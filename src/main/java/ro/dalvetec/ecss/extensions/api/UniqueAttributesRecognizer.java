package ro.dalvetec.ecss.extensions.api;

/**
 * Recognizes the attributes whose values are kept unique on copy and split (a framework extension handler).
 */
public interface UniqueAttributesRecognizer {
}
