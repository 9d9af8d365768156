package ro.dalvetec.exml.editor;

/**
 * Finds the schemas of a document to choose the Saxon validation engine for it: the same
 * detection as {@link SchemaDetector}.
 */
public class SaxonSchemaDetector extends SchemaDetector {
}
